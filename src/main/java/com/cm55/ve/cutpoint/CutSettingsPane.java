package com.cm55.ve.cutpoint;

import com.cm55.fx.ActionButton;
import com.cm55.fx.BorderRow;
import com.cm55.fx.Dialogs;
import com.cm55.fx.FolderChooserBuilder;
import com.cm55.fx.GridForm;
import com.cm55.fx.Layout;
import com.cm55.fx.NumberSpinner;
import com.cm55.fx.ScrollBox;
import com.cm55.fx.TextInput;
import com.cm55.fx.TitledPane;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Window2;
import com.cm55.ve.cache.WindowBoundsController;
import com.cm55.ve.e.cutpoints.CutPoint;
import com.cm55.ve.e.cutpoints.CutWriterSetting;
import com.cm55.ve.util.ModalDialog;
import com.google.inject.Inject;

import java.io.File;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;

/**
 * Modal dialog for the cut output settings. Its result is the edited setting, or null.
 */
public class CutSettingsPane extends ModalDialog {
  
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
  private NumberSpinner numOffsetField, numDigitsField;
  private OutputFileList fileNamePreview;
  
  @Inject
  private WindowBoundsController<CutSettingsDialog> settingsStore;
  
  @Override protected String getTitle() {
    return "Output setting ... 出力設定";
  }

  private CutWriterSetting setting;
  
  private List<CutPoint> cutPoints;
  
  @Override
  protected Node createContent() {
    stage.setResizable(true);
    
    baseNameField = new TextInput().setOnChange(e -> applySettings());
    baseNameField.setFillWidth(true);
    baseNameField.getNode().setPrefWidth(300);
    numOffsetField = new NumberSpinner(0, 100000, 1).setOnChange(e -> applySettings());
    numDigitsField = new NumberSpinner(1, 10, 1).setOnChange(e -> applySettings());

    GridForm grid = new GridForm().setGap(5).setLabelWidth(160);
    grid.addRow("Desination Folder", new BorderRow(null,
        destinationLabel = new Label(""),
        new ActionButton("change", e -> chooseDestination()).getNode()
      ).getNode()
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

    return pane.getNode();
  }
  
  protected void applyInput(CutSettingsInput input) {
    // Works on a copy, so the caller's setting changes only when it takes a non-null result. This
    // is assigned before the fields are filled, because their change handlers write back into it.
    setting = input.setting.copy();
    cutPoints = input.cutPoints;

    
    File dest = setting.outputDir.getFile();
    destinationLabel.setText(dest == null ? "" : dest.getAbsolutePath());
    baseNameField.setText(setting.baseFileName);
    numOffsetField.setValue(setting.numOffset);
    numDigitsField.setValue(setting.numDigits);
    
    updateFileNamePreview();
    
  }
  
  /** 設定ダイアログを表示する */
  public CutWriterSetting showDialog(Node node, CutSettingsInput input) {
    // Null when the dialog was cancelled or validation failed.
    return (CutWriterSetting)super.show(node, input);
  }
  
  @Override protected void onShow() {
    // Window bounds are stored under CutSettingsDialog: restored on show, saved on hide.
    settingsStore.attachDialog(stage, CutSettingsDialog.class);
  }
  
  @Override protected void onHide() {
    settingsStore.saveBounds();;
  }
  
  // --------------------------------------------------------------------------
  //  出力設定と、出力ファイル名のプレビューを行う。
  // --------------------------------------------------------------------------
  
  private void applySettings() {
    // Each edit copies all three fields into the setting and refreshes the preview.
    setting.baseFileName =baseNameField.getText();
    setting.numOffset = numOffsetField.getValue();
    setting.numDigits = numDigitsField.getValue();
    updateFileNamePreview();
  }
  
  private void chooseDestination() {
    // Starts from the label text, which is empty until a folder is chosen.
    FolderChooserBuilder chooser =  new FolderChooserBuilder()
        .setInitialDirectory(destinationLabel.getText())
        .setTitle("Specify Destination Folder ... 書き込み先フォルダ指定");
    File result = chooser.showDialog(destinationLabel);
    // Cancelling keeps the current folder.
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
    // An output folder is required; without it there is no result.
    if (setting.outputDir.getFile() == null) {
      Dialogs.showError(fileNamePreview.getControl(), "Specify output folder ... 出力フォルダを指定してください");
      return null;
    }
    // Asks only when the preview reports that an existing file would be overwritten.
    if (fileNamePreview.hasOverwrite()
        && Dialogs.isCanceled(fileNamePreview.getControl(), "Overwrite?\n上書きされます。")) {
      return null;
    }
    
    return setting;
  }
  
  @Override protected Object getResult() {
    return validateSetting();
  }
  
  @Override protected void setInput(Object input) {
    applyInput((CutSettingsInput)input);
  }

  @Serialized(version=4190926873378993860L)
  public static class CutSettingsDialog extends Window2 {
    public CutSettingsDialog() {
      // Default size used before any bounds have been saved.
      width = 400d;height=400d;
      initialize();
    }
  }
  
}
