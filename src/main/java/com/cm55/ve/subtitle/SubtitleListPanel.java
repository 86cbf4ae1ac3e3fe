/*
 * Shows the subtitle files of a SubtitleModel in a table and manages loading, removing, searching
 * and saving them. Dropped files are loaded into the model in sorted order. Selecting a row seeks
 * the video to that file's offset, while a SubtitleController listener moves the selection to the
 * file of the slot being played, with followingSlot suppressing the seek. Saving builds one
 * combined SubFile from the model, writes it, and remembers the target in fileSelection. The
 * model's modified flag drives the overwrite state of fileSelection.
 */
package com.cm55.ve.subtitle;

import com.cm55.fx.ActionButton;
import com.cm55.fx.ButtonBar;
import com.cm55.fx.ButtonRow;
import com.cm55.fx.Dialogs;
import com.cm55.fx.FileChooserBuilder;
import com.cm55.fx.FileDropTarget;
import com.cm55.fx.ItemList;
import com.cm55.fx.SelectionModel;
import com.cm55.fx.TableView;
import com.cm55.fx.ToggleItem;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Window2;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.control.Icons;
import com.cm55.ve.control.OutputFileChooser;
import com.cm55.ve.license.LicenseNotice;
import com.cm55.ve.search.SbvWriter;
import com.cm55.ve.search.SearchEngine;
import com.cm55.ve.search.SearchWindow;
import com.cm55.ve.search.SlotExporter;
import com.cm55.ve.search.SrtWriter;
import com.cm55.ve.search.SubFile;
import com.cm55.ve.search.SubtitleFileWriter;
import com.cm55.ve.search.SubtitleFormatDialog;
import com.cm55.ve.subtitle.model.SubtitleBuilder;
import com.cm55.ve.subtitle.model.SubtitleController;
import com.cm55.ve.subtitle.model.SubtitleModel;
import com.cm55.ve.subtitle.model.SubtitleProjectState;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.stage.FileChooser;

public class SubtitleListPanel {

  private AppEnvironment environment;
  /** 現在編集中の字幕ファイルリスト */
  private SubtitleModel subtitlesModel;

  private BorderPane panel;
  /** 字幕ファイルList表示 */
  private ItemList<SubFile> subtitleList;
  /** List選択参照 */
  private SelectionModel<SubFile> selection;

  /** L--リストクリアボタン */
  private ActionButton clearButton;
  /** L--リストから削除 */
  private ActionButton removeButton;
  /** L--リスト内を検索 */
  private ToggleItem searchButton;

  @Inject private SearchWindow.SearchWindowFactory searchDialogFactory;
  /** 検索ウィンドウ */
  private SearchWindow searchDialog;

  /** 現在編集中の字幕ファイルリスト */
  private TableView<SubFile> table;

  @Singleton
  public static class Factory {
    @Inject
    private Provider<SubtitleListPanel> provider;

    public SubtitleListPanel create(AppEnvironment environ, SubtitleModel subtitlesModel) {
      SubtitleListPanel panel = provider.get();
      panel.initialize(environ, subtitlesModel);
      return panel;
    }
  }

  /** 保存先選択 */
  private OutputFileChooser fileSelection = new OutputFileChooser();
  /** L--別名で保存 */
  public ActionButton saveAsButton;

  @Inject private SbvWriter sbvWriter;

  @Inject private SrtWriter srtWriter;

  /**
   * Called once by Factory. The SubtitleController must already be registered in environ.
   */
  private void initialize(AppEnvironment environ, SubtitleModel listModel) {
    environment = environ;
    panel = new BorderPane();

    // ファイルドロップ
    new FileDropTarget(panel) {

      @Override
      public void filesDropped(List<File> files) {

        String warning = listModel.getUnsavedWarning();
        // A non-null warning means the model has unsaved changes. The answer from
        // Dialogs.declined decides whether the dropped files are loaded.
        if (warning != null && Dialogs.declined(panel, warning)) return;

        // Files are sorted by their path ordering, so they load in name order. The first file that
        // fails shows an error and stops the loop, so earlier files stay loaded and later ones are
        // skipped.
        Collections.sort(files);
        for (var file: files) {
          try {
            listModel.loadSubFile(file);
          } catch (Exception me) {
            me.printStackTrace();
            Dialogs.showError(panel, file.getName() + "\n" + me.getMessage());
            break;
          }
        }
      }
    };
    // 表示するファイル
    subtitlesModel = listModel;

    // initTable assigns table, subtitleList and selection, which the listeners and buttons below
    // depend on.
    initTable();
    panel.setCenter(table.getNode());

    // Any change to the list re-evaluates which buttons are enabled.
    subtitleList.addChangeListener((index) -> updateButtons());

    // 全部消すボタン
    clearButton =
        new ActionButton(
            "clear",
            (button) -> {
              // Clearing needs two confirmations: this dialog, then the unsaved-changes warning if
              // there is one. Afterwards the modified flag is reset and the output file is
              // forgotten, so the next save() falls through to saveAs.
              Dialogs.confirm(
                  panel,
                  """
                  Remove all subtitle files in the list
                  すべての字幕ファイルを除去します。""",
                  () -> {
                    String warning =listModel.getUnsavedWarning();
                    if (warning != null && Dialogs.declined(clearButton.getNode(), warning)) return;

                    listModel.clearSubFiles();
                    listModel.modifiedProperty().set(false);
                    fileSelection.setFile(null);
                  });
            }).setEnabled(false);

    // リストから1つ削除ボタン
    removeButton =
        new ActionButton(
            "remove",
            (button) -> {
              Dialogs.confirm(
                  panel,
                  """
                  Remove this subtitle file from the list
                  この字幕ファイルを除去します。""",
                  () -> {
                    // The selection is read when the user confirms, and nothing is removed if no
                    // row is selected at that moment.
                    int index = selection.getSelectedIndex();
                    if (index < 0) return;
                    selection.clearSelection();
                    listModel.removeSubFile(index);
                  });
            }).setEnabled(false);

    // 別名で保存
    saveAsButton = new ActionButton("save as new");
    saveAsButton.setAction((button) ->  {
      saveAs();
    }).setEnabled(false);

    // 検索ボタン
    searchButton = new ToggleItem("search", (value) -> {
      // Only one search window is ever created. Later toggles return here, and the toggle's state
      // follows the window's readiness through the binding below.
      if (searchDialog != null) return;
      searchDialog = searchDialogFactory.create("Search in subtitles", searchButton.getNode(),
          SearchEngine.ofFiles(
          table.getItems(), subSlot -> {
            // A chosen search hit is ignored if its file has left the list or the slot is no
            // longer in that file. Otherwise the video seeks to the file offset plus the slot
            // start, so an offset of 60000 and a start of 1500 seek to 61500.
            SubFile subFile = subSlot.getSubFile();
            int index = subtitleList.indexOf(subFile);
            if (index < 0) return;
            int subIndex = subSlot.getSubFile().getSubSlots().indexOf(subSlot);
            if (subIndex < 0) return;
            long tickPosition = subFile.getOffset() + subSlot.getTimeSpan().getStart();
            environ.mediaControl.seek(tickPosition);
          }),
          SearchDialog.class);
      searchDialog.readyProperty().set(true);
      searchButton.bind(searchDialog.readyProperty());
    }).setEnabled(false);

    // 保存先への上書き保存
    fileSelection.setAction((button) -> save());

    // A true modified flag puts fileSelection into overwrite state, and a false one takes it out.
    listModel.modifiedProperty().addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        fileSelection.setOverwrite(newValue);
      }
    });

    ButtonRow buttons = new ButtonRow(clearButton.getNode(), removeButton.getNode(), saveAsButton.getNode(), searchButton.getNode()).setSpacing(5);

    panel.setBottom(new ButtonBar(buttons.build(), fileSelection.getPane()).build());

    environ.getByType(SubtitleController.class).addSlotListener(subSlot -> {
      // A null slot, or a slot from a file that is not in this list, leaves the selection
      // unchanged.
      if (subSlot == null) return;
      SubFile subFile = subSlot.getSubFile();
      int index = subtitleList.indexOf(subFile);
      if (index < 0) return;
      // The row is selected only when it differs. This selection follows playback, so it must not
      // seek back to the file's start.
      if (selection.getSelectedIndex() != index) {
        // try/finally resets the flag even if select throws. The selection listener reads the flag
        // and skips its seek.
        followingSlot = true;
        try {
          selection.select(index);
        } finally {
          followingSlot = false;
        }
        updateButtons();
      }
    });
    }


  @Serialized(version = -6184966414390418507L)
  public static class SearchDialog extends Window2 {
    public SearchDialog() {
      width = 300;
      height = 400;
      // width and height are assigned before initialize so that it uses 300 by 400.
      initialize();
    }}


  public File getFile() {
    return fileSelection.getFile();
  }
  /**
   * Setting null makes the next save() go to saveAs.
   */
  public void setFile(File file) {
    fileSelection.setFile(file);
  }

  /** True while the selection follows the slot being played. */
  private boolean followingSlot;

  /** TableViewを初期化 */
  private void initTable() {
    table = new TableView<>();

    // カラムの設定
    table.addColumns(
        // 上書きボタン Columns
        new TableView.ToggleColumn<SubFile>("modified", (t) -> t.modifiedProperty, "overwrite", (row) -> {
      subtitleList.get(row).modifiedProperty.set(false);
        }) {
          @Override
          protected void updateToggle(ActionButton toCommitButton, boolean enabled) {
          // A modified file shows a clickable warning icon, and an unmodified one shows a disabled
          // button with no graphic.
          if (enabled) {
            // 上書きが必要
            toCommitButton.setGraphic(Icons.WARNING);
            toCommitButton.setEnabled(true);
          } else {
            toCommitButton.clearGraphic();
            toCommitButton.setEnabled(false);
          }
          }},
        // 以下は通常のカラム
        new TableView.TextColumn<SubFile>("file name", (t) -> TableView.NameFormatter.format(t.getFileName())).setWidth(130),
        new TableView.TextColumn<SubFile>("start time", (t) -> t.startTime),
        new TableView.TextColumn<SubFile>("duration", (t) -> t.endTime)
        );

    // 表示アイテムを設定
    table.setItems(subtitleList = subtitlesModel.getSubFiles());

    // 選択参照
    selection = table.getSelectionModel();
    selection.addSelectionListener((index) -> {
      // 選択されたファイルの開始位置へ動画をシークする
      if (index >= 0 && !followingSlot) {
        environment.mediaControl.seek((subtitleList.get(index)).getOffset());
      }
      updateButtons();
    });

    Label label = new Label("""
      Drop sbv or srt files here.
      ここに字幕ファイル(sbv, srt)をドロップしてください。""");

    table.setPlaceholder(label);
  }

  /** TableViewの状態を適用 */
  public void applySetting(SubtitleProjectState setting) {
    TableView.ColumnState[] states = setting.getColumnStates();
    // When no column states are saved, the table keeps its default columns.
    if (states != null) table.setColumnStates(states);
  }

  /** TableViewの状態を保存 */
  public void saveSetting(SubtitleProjectState setting) {
    setting.setColumnStates(table.getColumnStates());
  }

  /** ボタンの状態を更新 */
  private void updateButtons() {
    // Clear, save-as and search need at least one row, and remove needs a selected row.
    boolean someRows = (subtitleList.size() > 0);
    int selectedIndex = selection.getSelectedIndex();

    clearButton.setEnabled(someRows);
    removeButton.setEnabled(selectedIndex >= 0);
    saveAsButton.setEnabled(someRows);
    searchButton.setEnabled(someRows);
  }


  /** 保存形式の選択 */
  @Inject private SubtitleFormatDialog formatDialog;

  @Inject private LicenseNotice recentFiles;

  private void saveAs() {
    recentFiles.warnIfUnlicensed(saveAsButton.getNode());
    // Choices other than SBV and SRT, such as a cancelled dialog, write nothing.
    switch (formatDialog.chooseFormat(saveAsButton.getNode())) {
      case SBV -> writeFile(saveAsButton.getNode(), sbvWriter, "sbv");
      case SRT -> writeFile(saveAsButton.getNode(), srtWriter, "srt");
      default -> { }
    }
  }

  /** 出力する字幕ファイルを構築 */
  @Inject private SubtitleBuilder subtitleBuilder;

  /** ファイル書き込み */
  private void writeFile(Node node, SlotExporter writer, String ext) {
    // 出力ファイル選択ダイアログを表示
    FileChooserBuilder fileChooser = new FileChooserBuilder()
        .setTitle("""
          Select file to save
          書き込み先ファイル選択"""
            )
        .setExtensions(ext);

    // 編集中の映画に合わせた自動ファイル名初期値
    File mediaFile = environment.mediaControl.getFile();
    if (mediaFile != null) {
      String filename = mediaFile.getName();
      fileChooser.setInitialDirectory(mediaFile.getParentFile());
      int extpos = filename.lastIndexOf('.');
      // The suggested name replaces the movie's last extension, so "clip.v2.mp4" with "srt"
      // becomes "clip.v2.srt", and a name without a dot just gets ".srt" appended.
      fileChooser.setInitialFileName((extpos < 0 ? filename : filename.substring(0, extpos)) + "." + ext);
    }

    // ダイアログ表示
    File fileToSave = fileChooser.showSaveDialog(saveAsButton.getNode());
    if (fileToSave == null) return; // キャンセルされた

    // 字幕をファイルに出力する。
    try {
      // All listed files are combined into one SubFile. Only after a successful export is the
      // output file remembered and the modified flag cleared. Only IOException is caught here, and
      // its error is shown against the given node.
      SubFile writeSubFile = subtitleBuilder.buildSubFile(environment, subtitlesModel);
      writer.export(writeSubFile, fileToSave);
      fileSelection.setFile(fileToSave);
      subtitlesModel.modifiedProperty().set(false);
    } catch (IOException ex) {
      Dialogs.showError(node, "Could not write ... 書き込めませんでした：" + ex.getMessage());
    }
  }

  @Inject private SubtitleFileWriter fileWriter;

  /** 以前書き込んだファイルへ上書きする */
  public void save() {
    File fileToSave = fileSelection.getFile();
    // With no remembered output file, saving falls back to choosing a format and a file.
    if (fileToSave == null) { saveAs(); return; }

    recentFiles.warnIfUnlicensed(fileSelection.getPane());

    // This writes through SubtitleFileWriter rather than a format-specific writer, and any
    // exception becomes an error dialog that leaves the modified flag set.
    try {
      SubFile subFile = subtitleBuilder.buildSubFile(environment, subtitlesModel);
      fileWriter.write(subFile, fileToSave);
      subtitlesModel.modifiedProperty().set(false);
    } catch (Exception ex) {
      Dialogs.showError(panel, ex.getMessage());
    }
  }

  public Region getNode() {
    return panel;
  }
}
