/*
 * Dialog page for the cut-writer output settings: destination folder, base file name, numbering
 * offset and digit count, with a live list of the output file names. loadSettings passes the input
 * to applyInput, which works on a copy of the caller's setting, so edits reach the caller only
 * through the value that saveSettings returns. Each field change copies all three field values
 * into that copy and refreshes the preview. saveSettings validates first: a missing folder shows
 * an error and yields null, and so does a declined overwrite prompt.
 */
package com.cm55.ve.cutpoint;

import com.cm55.fx.ActionButton;
import com.cm55.fx.BorderRow;
import com.cm55.fx.Dialogs;
import com.cm55.fx.DirectoryPicker;
import com.cm55.fx.GridForm;
import com.cm55.fx.Layout;
import com.cm55.fx.IntSpinner;
import com.cm55.fx.ScrollBox;
import com.cm55.fx.TextInput;
import com.cm55.fx.TitledPane;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Window2;
import com.cm55.ve.cache.WindowBoundsController;
import com.cm55.ve.e.cutpoints.CutPoint;
import com.cm55.ve.e.cutpoints.CutWriterSetting;
import com.cm55.ve.page.SettingsPageBase;
import com.google.inject.Inject;

import java.io.File;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;

public class CutSettingsPane extends SettingsPageBase<CutSettingsPane.CutSettingsInput, CutWriterSetting> {
  
  /**
   * Pairs the setting to edit with the cut points whose output names the preview lists.
   */
  public static class CutSettingsInput {
    private CutWriterSetting setting;
    private List<CutPoint> cutPoints;
    public CutSettingsInput(CutWriterSetting setting, List<CutPoint> cutPoints) {
      this.setting = setting;
      this.cutPoints = cutPoints;
    }
  }
  
  private Label destinationLabel;
  private TextInput baseNameField;
  private IntSpinner numOffsetField, numDigitsField;
  private OutputFileList fileNamePreview;
  
  @Inject
  private WindowBoundsController<CutSettingsDialog> boundsController;
  
  @Override protected String getTitle() {
    return "Output setting ... 出力設定";
  }

  /**
   * Working copy made in applyInput; the field handlers and chooseDestination write into it, and
   * validateSetting returns it.
   */
  private CutWriterSetting setting;

  /** True while applyInput fills the fields, so their change handlers do not copy stale values. */
  private boolean applyingInput;
  
  private List<CutPoint> cutPoints;
  
  @Override
  protected Node createNode() {
    stage.setResizable(true);
    
    baseNameField = new TextInput().onTextChanged(e -> applySettings());
    baseNameField.setFillWidth(true);
    baseNameField.getNode().setPrefWidth(300);
    numOffsetField = new IntSpinner(0, 100000, 1, e -> applySettings());
    numDigitsField = new IntSpinner(1, 10, 1, e -> applySettings());

    GridForm grid = new GridForm().setGap(5).setLabelWidth(160);
    grid.addRow("Desination Folder", new BorderRow(null,
        destinationLabel = new Label(""),
        new ActionButton("change", e -> chooseDestination()).getNode()
      ).getPane()
    );
    grid.addRow("Base filename", baseNameField.getNode());
    grid.addRow("Numbering Offset", numOffsetField.getNode());
    grid.addRow("Number digits", numDigitsField.getNode());

    fileNamePreview = new OutputFileList();

    Layout pane = new Layout(
      new TitledPane("Output Settings",
        grid.getNode()
      ),
      new TitledPane("Output File Names", new ScrollBox(fileNamePreview.getControl())),
      null
    );

    return pane.getPane();
  }
  
  protected void applyInput(CutSettingsInput input) {
    // Copying leaves the caller's setting untouched when the dialog is cancelled.
    setting = input.setting.copy();
    cutPoints = input.cutPoints;

    
    File dest = setting.outputDir.getFile();
    // A missing folder shows as an empty label.
    destinationLabel.setText(dest == null ? "" : dest.getAbsolutePath());
    // Setting each field fires its change handler; with this flag set, applySettings returns at
    // once, so the copy is not overwritten while only some fields hold the new values.
    applyingInput = true;
    try {
      baseNameField.setText(setting.baseFileName);
      numOffsetField.setValue(setting.numOffset);
      numDigitsField.setValue(setting.numDigits);
    } finally {
      // finally clears the flag even if a setter throws.
      applyingInput = false;
    }
    
    updateFileNamePreview();
    
  }
  
  /** 設定ダイアログを表示する */
  public CutWriterSetting showDialog(Node node, CutSettingsInput input) {
    return (CutWriterSetting)super.process(node, input);
  }
  
  @Override protected void onShow() {
    // Window bounds are attached under the CutSettingsDialog key on show and saved on hide.
    boundsController.attachDialog(stage, CutSettingsDialog.class);
  }
  
  @Override protected void onHide() {
    boundsController.saveBounds();
  }
  
  // --------------------------------------------------------------------------
  //  出力設定と、出力ファイル名のプレビューを行う。
  // --------------------------------------------------------------------------
  
  private void applySettings() {
    if (applyingInput) return;
    setting.baseFileName =baseNameField.getText();
    setting.numOffset = numOffsetField.getValue();
    setting.numDigits = numDigitsField.getValue();
    updateFileNamePreview();
  }
  
  private void chooseDestination() {
    DirectoryPicker chooser =  new DirectoryPicker()
        .setInitialDirectory(new File(destinationLabel.getText()));
    File result = chooser.show(destinationLabel);
    // Cancelling the picker leaves the folder unchanged.
    if (result == null) return;
    destinationLabel.setText(result.getAbsolutePath());
    setting.outputDir.setFile(result);
    updateFileNamePreview();
  }

  private void updateFileNamePreview() {
    fileNamePreview.updateRows(setting, cutPoints);
  }
  
  /** 設定を検証し、問題がなければそれを返す */
  protected CutWriterSetting validateSetting() {
    if (setting.outputDir.getFile() == null) {
      Dialogs.showError(fileNamePreview.getControl(), "Specify output folder ... 出力フォルダを指定してください");
      return null;
    }
    // The overwrite prompt appears only when the preview's hasOverwrite is true.
    if (fileNamePreview.hasOverwrite()
        && Dialogs.declined(fileNamePreview.getControl(), "Overwrite?\n上書きされます。")) {
      return null;
    }
    
    return setting;
  }
  
  @Override protected CutWriterSetting saveSettings() {
    return validateSetting();
  }
  
  @Override protected void loadSettings(CutSettingsInput input) {
    applyInput(input);
  }

  @Serialized(version=4190926873378993860L)
  public static class CutSettingsDialog extends Window2 {
    public CutSettingsDialog() {
      // Default size of 400 by 400, set before initialize runs.
      width = 400d;height=400d;
      initialize();
    }
  }
  
}
