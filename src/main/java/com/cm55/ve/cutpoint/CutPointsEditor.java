/*
 * Builds the cut-point editing panel: a table of the model's cut points, buttons to clear, save
 * and write, and a save-file row. Instances come from CutPointsEditorFactory, which gets the
 * editor from Guice with its injected fields filled and then calls initialize; the view and table
 * exist only after that. Picking a table row seeks the media control to that point, and the
 * model's current-cut tracker moves the selection as playback runs. The drop target, the clear and
 * write buttons and the remove column first call ongoingTracker.cancelOngoing and stop if it
 * returns false. Saving or loading clears the model's cutting flag and ticking an out box sets it;
 * the flag also switches overwrite on the save-file row.
 */
package com.cm55.ve.cutpoint;

import com.cm55.fx.ActionButton;
import com.cm55.fx.ButtonRow;
import com.cm55.fx.Dialogs;
import com.cm55.fx.FileChooserBuilder;
import com.cm55.fx.FileDropTarget;
import com.cm55.fx.ItemList;
import com.cm55.fx.SelectionModel;
import com.cm55.fx.TableView;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.control.OngoingTracker;
import com.cm55.ve.control.OutputFileChooser;
import com.cm55.ve.e.cutpoints.CurrentCutTracker;
import com.cm55.ve.e.cutpoints.CutPoint;
import com.cm55.ve.e.cutpoints.CutPointsModel;
import com.cm55.ve.e.cutpoints.CutProject;
import com.cm55.ve.e.cutpoints.CutWriter;
import com.cm55.ve.e.cutpoints.CutWriterSetting;
import com.cm55.ve.license.LicenseNotice;
import com.cm55.ve.cutter.CutterSession;
import com.cm55.ve.media.MediaControl;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

/** カットポイントを編集する。MediaSourceModelが完備していること */
public class CutPointsEditor {

  /**
   * Root pane, created in initialize; getView returns this same object.
   */
  public BorderPane view;
  
  private AppEnvironment environ;
  private OngoingTracker ongoingTracker;
  
  /**
   * カットポイントに関するモデル 
   */
  private CutPointsModel cutPointsModel;
  
  /**
   * カットポイントテーブルモデル
   */
  private TableView<CutPoint> cutPointTable;

  /**
   * Taken from the model in initialize; its listener drives the table selection.
   */
  private CurrentCutTracker currentCutTracker;
  
  /**
   * カットポイントリスト
   */
  private ItemList<CutPoint> cutPointList;
  
  /** カットポイントリスト選択 */
  private SelectionModel<CutPoint> cutPointSelection;
  
  // ファクトリ　---------------------------------------------------------

  /**
   * カットポイントに関するエディタを作成する。
   */
  @Singleton
  public static class CutPointsEditorFactory {
    @Inject private Provider<CutPointsEditor> provider;
    
    public CutPointsEditor create(AppEnvironment environ, CutPointsModel cutPointsModel) {
      CutPointsEditor result = provider.get();
      result.initialize(environ, cutPointsModel);
      return result;
    }
  }

  /**
   * Holds the current save file; while it is null, saveCutPoints falls back to the save-as dialog.
   */
  private OutputFileChooser saveFile = new OutputFileChooser();
 
  private MediaControl mediaControl;
  
  @Inject
  LicenseNotice licenseNotice;
  
  @Inject
  private CutMovieWriter movieWriter;
  
  @Inject
  private CutWriterSetting.CutWriterSettingHolder writerSettingHolder;
  
  /**
   * Loaded from writerSettingHolder on the first write, then replaced by each confirmed dialog
   * result.
   */
  private CutWriterSetting writerSetting;
  
  @Inject
  private CutSettingsPane settingsPane;
  
  // -------------------------------------------------------------
  //  セットアップ
  // -------------------------------------------------------------
  private void initialize(AppEnvironment environ, CutPointsModel cutPointsModel) {
    this.environ = environ;
    this.cutPointsModel = cutPointsModel;
    this.ongoingTracker = environ.ongoingTracker;
    this.mediaControl = cutPointsModel.getMediaControl();
    
    this.currentCutTracker = cutPointsModel.getCurrentCutTracker();
    // An index below 0 clears the selection. Following the playhead selects the row without
    // seeking: only a row the user picks seeks.
    currentCutTracker.addChangeListener(e -> {
      if (e.index < 0) cutPointSelection.clearSelection();
      else {
        cutPointSelection.select(e.index);
        // Scrolling keeps the row that playback follows in view.
        cutPointTable.scrollTo(e.index);
      }
    });
    
    view = new BorderPane();
    
    // A dropped file replaces the current points with the file's contents. The drop is ignored if
    // ongoing work can't be cancelled, or if there are unsaved changes (cutting enabled) and the
    // user declines to discard them.
    new FileDropTarget(view) {
      @Override
      public void onDrop(File file) {
        if (!ongoingTracker.cancelOngoing()) return;
        if (cutPointsModel.isCuttingEnabled() && Dialogs.declined(
            view, "There's unsaved modifications, ignore it?\n未セーブの変更がありますが、無視します。"
        )) return;
        openCutPointsFile(file);
      }
    };
    
    this.cutPointsModel = cutPointsModel;
    
    // setupTable assigns cutPointTable, cutPointList and cutPointSelection, which the listeners
    // below and updateButtons use, so it must run before them.
    setupTable();
    view.setCenter(cutPointTable.getNode());

    // Any list change re-evaluates the buttons, which are enabled only while more than one point
    // exists.
    cutPointList.addChangeListener(e -> {
      if (!ongoingTracker.cancelOngoing()) return;
      updateButtons();
    });

    // After any removal the selection is cleared rather than left on a shifted index.
    cutPointList.addRemoveListener(e -> cutPointSelection.clearSelection());
    
    // 最初を除くすべてのカットポイントを除去するボタン
    clearButton = new ActionButton(
      "clear cut points", e -> {
        if (!ongoingTracker.cancelOngoing()) return;
        // The points are cleared only after the user confirms.
        Dialogs.confirm(clearButton.getNode(), 
            "Remove all cut points (except first one)\nすべてのカットポイントを除去します(最初を除く)。",
          () -> clearCutPoints()
        );
      }
    ).setEnabled(false);
    
    // This button always opens the save-as dialog, unlike the save-file row action, which reuses
    // the current file.
    saveButton = new ActionButton("new save points", e -> saveCutPointsFile()).setEnabled(false);
    writeButton = new ActionButton("write cut movies", e -> {
      if (!ongoingTracker.cancelOngoing()) return;
      // The notice does not decide whether writing goes on; writeCutMovies is called next in
      // either case.
      licenseNotice.warnIfUnlicensed(writeButton.getNode());
      writeCutMovies();
    }).setEnabled(false);
    
    cutPointsModel.cuttingEnabledProperty().addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        // While cutting is enabled, meaning there are unsaved changes, the save-file row is set to
        // overwrite; once a save or load clears the flag, overwrite is turned off.
        saveFile.setOverwrite(newValue); 
      }
    });
    
    ButtonRow buttons = new ButtonRow(clearButton.getNode(), saveButton.getNode(), writeButton.getNode()).setSpacing(5);
    
    // セーブファイルへ保存する
    saveFile.setAction(e -> saveCutPoints());
    
    view.setBottom(new VBox(buttons.build(), saveFile.getPane()));
  }
  
  private ActionButton clearButton;
  private ActionButton writeButton, saveButton;
  
  /**
   * Also clears the cutting flag and forgets the save file, so the next save asks for a new file.
   */
  public void clearCutPoints() {
    cutPointsModel.clearCutPoints();
    cutPointsModel.disableCutting();
    saveFile.setFile(null);
  }
  
  /** 現在のセーブファイルに保存する。未指定であれば新たに作成する */
  public void saveCutPoints() {
    File file = saveFile.getFile();
    if (file == null) {
      // そもそも選択されていなければ新たに作成する
      saveCutPointsFile();
      return;
    }
    licenseNotice.warnIfUnlicensed(saveFile.getPane());
    try {
      cutPointsModel.saveCutPoints(file);
      // Only a successful save clears the cutting flag; on IOException the flag stays set and the
      // message is shown.
      cutPointsModel.disableCutting();
    } catch(IOException ex) {
      Dialogs.showError(getView(), ex.getMessage());
    }
  }

  /** エディタの状態を復元する */
  public void restoreState(CutProject state) {
    TableView.ColumnState[] cs = state.getColumnStates();
    // A null array leaves the table's current column layout as it is.
    if (cs != null) cutPointTable.setColumnStates(cs);
  }
  
  /** エディタの状態を保存する */
  public void saveState(CutProject state) {
    state.setColumnStates(cutPointTable.getColumnStates());
  }
  
  public BorderPane getView() {return view;}
  
  // -------------------------------------------------------------
  //  テーブル関連
  // -------------------------------------------------------------
  
  /** カットポイントテーブルを作成する */
  private void setupTable() {
    
    cutPointTable = new TableView<>();
    
    // カットポイントの表示
    cutPointTable.addColumns(
        new TableView.NumberColumn<CutPoint>("no", 
            cp -> cp.cutNumber).setWidth(30),
        new TableView.TextColumn<CutPoint>("start time",
          cp -> TableView.NameFormatter.format(cp.getTimeText())
        ),
        new TableView.TextColumn<CutPoint>("duration",
          cp -> cp.timeBinding
        ),
        new TableView.CheckBoxColumn<CutPoint>(
          "out", cp -> cp.enabled
        ).setOnChange(row -> {
          // Ticking or unticking any out box sets the model's cutting flag.
          markOutPoint();
        }).setWidth(30),
        new TableView.ActionButtonColumn<CutPoint>("remove", "remove", row -> {
          if (!ongoingTracker.cancelOngoing()) return;
          // The first cut point is kept; removing it is refused with an error.
          if (row == 0) {
            Dialogs.showError(cutPointTable.getNode(), "You can't remove the first one.\n最初のものは削除できません");
          } else {
            cutPointsModel.removeCutPoint(row);
          }
        }),
        new TableView.MutableTextColumn<CutPoint>("memo", cp -> cp.label)
          .setWidth(100)
    );
    // cutPointList is the model's own list, so model changes show in the table and fire the
    // listeners added in initialize.
    cutPointTable.setItems(
      cutPointList = cutPointsModel.getCutPoints()
    );
    
    cutPointSelection = cutPointTable.getSelectionModel();
    // A non-negative index seeks the player to that point's getMilli value; a cleared selection
    // (-1) only refreshes the buttons.
    cutPointSelection.addIndexListener(i -> {
      if (i >= 0) {
        CutPoint cp = cutPointList.get(i);
        cutPointsModel.getMediaControl().seek(cp.getMilli().value);
      }
      updateButtons();
    });
  }
  
  private void markOutPoint() {
    cutPointsModel.enableCutting();
  }
  
  private void updateButtons() {
    // Example: with only the first point, size 1 gives false and all three buttons are disabled;
    // adding a second point enables them.
    boolean enable = cutPointList.size() > 1;
    clearButton.setEnabled(enable);
    saveButton.setEnabled(enable);
    writeButton.setEnabled(enable);
  }
  
  private void saveCutPointsFile() {
    
    licenseNotice.warnIfUnlicensed(saveButton.getNode());
    
    // 拡張子csv付きの提案されたセーブファイルオブジェクト
    File mediaSourceFile = mediaControl.getFile();
    String baseName = mediaSourceFile.getName();
    int lastDot = baseName.lastIndexOf('.');
    // Example: movie.mp4 yields movie.csv in the same folder; a name with no dot, such as clip,
    // yields clip.csv because lastDot falls back to the name length.
    if (lastDot < 0) lastDot = baseName.length();
    File suggestion = new File(
        mediaSourceFile.getParentFile(),
        baseName.substring(0, lastDot) + ".csv"
    );
    
    File file = new FileChooserBuilder()
        .setTitle("Specify cut points save file ... カットポイント設定セーブファイルの指定")
        .setInitialDirectory(suggestion.getParentFile())
        .setInitialFileName(suggestion.getName())
        .setExtensions("csv")
        .showSaveDialog(saveButton.getNode());
    // A cancelled chooser returns null and nothing is saved.
    if (file == null) {
      return;
    }
    
    try {
      cutPointsModel.saveCutPoints(file);
      cutPointsModel.disableCutting();
      // The chosen file becomes the current save file only after the save succeeds.
      saveFile.setFile(file);
    } catch(IOException ex) {
      Dialogs.showError(saveButton.getNode(), ex.getMessage());
    }
  }
  
  /** 現在のセーブファイル */
  public File getSaveFile() {
    return saveFile.getFile();
  }
  
  // --------------------------------------------------------------------------
  //  カットポイントのファイルの読み込みとカットビデオの開始
  // --------------------------------------------------------------------------
  
  /** カットポイント読み込みファイルを開く */
  void openCutPointsFile(File file) {
    try {
      // Any exception, not just IOException, is shown; the cutting flag and the save file change
      // only when loading succeeds.
      cutPointsModel.loadCutPoints(file);
      cutPointsModel.disableCutting();
      saveFile.setFile(file);
    } catch(Exception ex) {
      Dialogs.showError(cutPointTable.getNode(), ex.getMessage());
    }
  }
  
  /** カットされたビデオファイルの書き込みを開始 */
  private void writeCutMovies() {
    if (writerSetting == null) writerSetting = writerSettingHolder.load();
    // The input file name is refreshed on every write from the currently loaded media file.
    writerSetting.setInputFileName(environ.mediaControl.getFile().getName());
    
    CutWriterSetting result = settingsPane.showDialog(
      writeButton.getNode(), new CutSettingsPane.CutSettingsInput(
          writerSetting, cutPointsModel.getCutPoints()
      ));
    // A null result ends the write without storing the setting.
    if (result == null) return;
    writerSetting = result;
    // The accepted setting is persisted before writing starts, so it is kept even if writing
    // fails.
    writerSettingHolder.save(writerSetting);

    CutWriter writer = cutPointsModel.createCutWriter(writerSetting);
    CutterSession cutter = cutPointsModel.getCutter(true);
    // If getCutter returns null, no write starts.
    if (cutter == null) return;
    
    // write returns after starting its worker thread; writing and error reporting continue there.
    movieWriter.write(writeButton.getNode(), ongoingTracker, cutter, writer);
    
  }
  
}
