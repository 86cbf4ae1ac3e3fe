/*
 * Editor for one subtitle file held by a SubFileManager: a table of the file's slots (start time
 * and text), buttons to clear, remove, save under a new name and search, and an OutputFileChooser
 * that holds the target file and triggers overwrite saving. Files come in by drop or through
 * applyState; selecting a row seeks the media player, and SlotSelector notifications select and
 * scroll the matching row. updateButtons recomputes which buttons are enabled after every list,
 * selection or slot change. Saving goes through save, which falls back to saveAs and a format
 * dialog when no target file is set.
 */
package com.cm55.ve.editor;

import com.cm55.fx.ActionButton;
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
import com.cm55.ve.control.OutputFileChooser;
import com.cm55.ve.subslot.SlotListFactory;
import com.cm55.ve.subslot.SlotSelector;
import com.cm55.ve.subslot.SubFileManager;
import com.cm55.ve.subslot.ViewSettings;
import com.cm55.ve.license.LicenseNotice;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.search.SearchWindow;
import com.cm55.ve.search.SearchEngine;
import com.cm55.ve.search.SubFile;
import com.cm55.ve.search.SubtitleFileWriter;
import com.cm55.ve.search.SubtitleFormatDialog;
import com.cm55.ve.search.TextSlot;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * 編集対象となる字幕ファイルを読み込んで編集を行う。
 */
public class SubtitleEditor {

  private BorderPane mainPane;
  
  private AppEnvironment environment;
  
  /** メディアプレイヤー */
  private MediaControl mediaPlayer;

  /** テーブル */
  private TableView<TextSlot> table;

  /** 編集しているリスト */
  private SubFileManager model;

  /**
   * Slot list taken from the model in initTable and shared with the table, so list changes appear
   * as rows.
   */
  private ItemList<TextSlot> subtitleItems;

  /** 選択モデル */
  private SelectionModel<TextSlot> selectionModel;

  ///////////////////////////////////////////////////////////////////////
  //
  // ボタン類
  //
  private ActionButton clearButton;
  private ActionButton removeButton;  
  private ActionButton saveAsButton;
  private ToggleItem searchButton;

  /** 保存とダイアログのセット */
  private OutputFileChooser fileHolder = new OutputFileChooser();

  @Singleton
  public static class SubtitleEditorFactory {
    @Inject private Provider<SubtitleEditor> editorProvider;

    public SubtitleEditor create(AppEnvironment environ) {
      // The SubFileManager comes from the environment, and the editor from the provider so its
      // injected fields are set before init.
      SubFileManager subtitlesModel = environ.getByType(SubFileManager.class);
      SubtitleEditor editor = editorProvider.get();
      editor.init(environ, subtitlesModel);
      return editor;
    }
  }


  @Inject private SearchWindow.SearchWindowFactory searchFactory;
  /**
   * Created lazily by ensureSearchWindow, on the first search toggle or Ctrl+F.
   */
  private SearchWindow searchWindow;
  
  @Serialized(version = -6344966414390418507L)
  public  static class SearchWindowBounds extends Window2 {
    public SearchWindowBounds() {
      // Default search window bounds, 300 by 400, set before initialize runs.
      this.width = 300;
      this.height = 400;
      initialize();
    }

  }


  /** 初期化。 */
  private void init(AppEnvironment environ, SubFileManager listModel) {
    this.environment = environ;
    // The media control is read once here, so ScreenSetup.init must have assigned
    // environ.mediaControl before this editor is created.
    this.mediaPlayer = environ.mediaControl;
    this.model = listModel;

    mainPane = new BorderPane();
    mainPane.setMinWidth(160);
    
    // ドロップされた字幕ファイルを読み込む
    new FileDropTarget(mainPane) {
      @Override protected void onDrop(File file) {
        confirmAndLoad(file);
      }
    };

    // 中央にテーブル
    initTable();
    // initTable has already assigned table, subtitleItems and selectionModel, which the listeners
    // registered below use.
    mainPane.setCenter(table.getNode());
    
    // モデルのリストの変化に従ってボタンの有効/無効化
    model.addListener(c->updateButtons());

    // テーブルの変化に従ってボタンの有効/無効化
    subtitleItems.addChangeListener(c->{
      // A changed list makes old row indices stale, so the selection is dropped before the buttons
      // are updated.
      selectionModel.clearSelection();
      updateButtons();
    });

    ///////////////////////////////////////////////////////////////////////////
    //
    // ボタン類
    //
    
    // 全要素のクリアボタン
    clearButton = new ActionButton("clear all elements", event->{
      // Confirmation is asked only when the list has unsaved changes.
      if (listModel.modifiedProperty().get()) {
        if (Dialogs.declined(mainPane,
            "There's unsaved modifications, clear it?\n" 
                + "セーブされていない変更がありますがクリアされます。")) return;
        }
        // Dropping the target file afterwards makes the next save ask for a new file through
        // saveAs.
        listModel.clear();
        fileHolder.setFile(null); // ファイル指定をなしに
      }
    ).setEnabled(false);

    // 字幕の消去ボタン
    removeButton = new ActionButton("remove one element", 
        event->Dialogs.confirm(mainPane, 
            "Remove this element from the list\n" 
                + "この字幕要素を除去します。", () -> {
          // 選択されているインデクスを削除する。
          int index = selectionModel.getSelectedIndex();
          // Nothing is removed when no row is selected.
          if (index < 0) return;
          // The selection is cleared before the row goes away, so it does not point at the removed
          // index.
          selectionModel.clearSelection();
          listModel.removeSlotAt(index);
        })
    ).setEnabled(false);

    // All four buttons start disabled; updateButtons enables them once the list has rows or a
    // selection.
    saveAsButton = new ActionButton("save as new", event->{ saveAs(); }) .setEnabled(false);
    
    // Toggling creates the search window on first use; after that the toggle is bound to the
    // window's ready property.
    searchButton = new ToggleItem("search", value->ensureSearchWindow()).setEnabled(false);

    // 保存ボタン
    fileHolder.setAction(event->save());
    

    mainPane.setBottom(
      new VBox(
        new ButtonRow(
          clearButton.getNode(),
          removeButton.getNode(),
          saveAsButton.getNode(),
            searchButton.getNode()
          ).setSpacing(5).build(),
          fileHolder.getPane()
      )
    );

    listModel.modifiedProperty().addListener( 
      new ChangeListener<Boolean>() {
        // The overwrite state of the file holder follows the list's modified flag.
        @Override public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
          // 変更モードの探知
          fileHolder.setOverwrite(newValue);
        }
      }
    );

    // Keeps the table in step with the slot chosen elsewhere, such as in the edit area: the
    // matching row is selected and scrolled into view, or the selection is cleared when the slot
    // is not in the list.
    environ.getByType(SlotSelector.class).addSlotListener(subSlot->{
      int index = subtitleItems.indexOf(subSlot);
      if (index < 0) {
        // リストから消えてたら選択もクリア
        selectionModel.clearSelection(); 
      } else {
        // スクロール＆選択
        selectionModel.select(index);
        table.scrollTo(index);
      }
      updateButtons();
    });
  }

  public void showSearch() {
    ensureSearchWindow();
    // Sets the window's ready property to true whether or not the window already existed.
    searchWindow.readyProperty().set(true);
  }

  private void ensureSearchWindow() {
    // Each editor keeps at most one search window; later calls return at once.
    if (searchWindow != null) return;
    searchWindow = searchFactory.create(
        "Search in editing subtitles",
        searchButton.getNode(), 
        SearchEngine.ofSlots(subtitleItems, subSlot ->{
          final int index = subtitleItems.indexOf(subSlot);
          // A search hit seeks to the slot's start only if the slot is still in the list.
          if (index>=0) mediaPlayer.seek(subSlot.getTimeSpan().getStart());
        }),
        SearchWindowBounds.class
      );
    searchWindow.readyProperty().set(true);
    searchButton.bind(searchWindow.readyProperty());
    
    // 編集対象の字幕が変わった時には検索を中断する
    model.addListener(value->searchWindow.clear());
  }
  
  /**
   * 指定ファイルを読み込んで編集対象とする
   */
  public void loadFile(File file) {
    try {
      model.loadFile(file);
      fileHolder.setFile(file);
      // Loading resets the modified flag, which the listener on it passes on to
      // fileHolder.setOverwrite.
      model.modifiedProperty().set(false);
    } catch (Throwable ex) {
      // Any failure, errors included, is printed and shown in a dialog; the file holder keeps its
      // previous file when model.loadFile throws.
      ex.printStackTrace();
      Dialogs.showError(mainPane, ex.getMessage());
    }
  }
  
  public void applyState(ViewSettings.RecoverState state) {
    try {
      // Reloads the file recorded by EditSubtitlesPanel.saveState; loadFile reports its own
      // failures, and an exception from reading the state is ignored, leaving the editor as it
      // was.
      loadFile(state.subEditFile.getFile());
    } catch (Exception ex) {
    }
  }
  

  /** 設定を適用する。 */
  public void applySettings(ViewSettings setting) {
    TableView.ColumnState[] states = setting.getEditListColumns();
    // Without saved column states the table keeps its current columns.
    if (states != null) table.setColumnStates(states);
  }

  /** 設定を保存する。 */
  public void saveSettings(ViewSettings setting) {
    setting.setEditListColumns(table.getColumnStates());
  }

  public File getFile() { return fileHolder.getFile(); }
  
  /**
   * ディスクから字幕ファイルをロードしてエディタにする
   */
  private void confirmAndLoad(File file) {
    // 未セーブの変更があれば確認する
    if (model.modifiedProperty().get()) {
      // Declining keeps the current list and ignores the dropped file.
      if (Dialogs.declined(mainPane, 
          "There's unsaved modifications, clear it?\n" 
              + "セーブされていない変更がありますがクリアされます。")
        ) return;
    }
    loadFile(file);
  }


  /**
   * リストを初期化する
   */
  private void initTable() {
    table = new TableView<>();
    table.addColumns(
      new TableView.TextColumn<TextSlot>("time", t->t.startBinding),
      new TableView.TextColumn<TextSlot>("text", t->t.textProperty).setWidth(200)
    );
    table.setItems(subtitleItems = model.getSlots());
    selectionModel = table.getSelectionModel();
    
    // 選択された字幕に対応した位置にシーク。
    selectionModel.addSelectionListener(index->{
      // Selecting a row seeks to its slot's start time; a cleared selection, index below 0, only
      // updates the buttons.
      if (index >= 0) mediaPlayer.seek(subtitleItems.get(index).getTimeSpan().getStart());
      updateButtons();
    });
    
    table.setPlaceholder(new Label(
      "Drop sbv or srt files here for edit.\n"
      + "ここに編集対象の字幕ファイル(sbv, srt)をドロップしてください。"));
  }


  /**
   * ビデオファイル名から得られる拡張子を除去し、
   * 指定された拡張子を付けた名前を初期値とするファイル選択を作成する。
   * @return ファイル選択
   */
  private FileChooserBuilder createFileChooser(String message, String ext) {
    FileChooserBuilder fileChooser = new FileChooserBuilder()
      .setTitle(message)
      .setExtensions(ext);
    
    File mediaFile = mediaPlayer.getFile();
    if (mediaFile != null) {
      String basename = mediaFile.getName();
      fileChooser.setInitialDirectory(mediaFile.getParentFile());
      int extpos = basename.lastIndexOf('.');
      // Example: a media file clip.v1.mp4 with ext srt gives clip.v1.srt in the media file's
      // folder, since only the text after the last dot is replaced; a name without a dot, such as
      // clip, gives clip.srt. With no media file, neither folder nor name is preset.
      fileChooser.setInitialFileName((extpos < 0 ? basename : basename.substring(0, extpos)) + '.' + ext);
    }
    
    return fileChooser;
  }

  ///////////////////////////////////////////////////////////////////////
  //
  // 保存関係
  //

  @Inject private SubtitleFileWriter fileWriter;
  @Inject private SubFile.SubFileFactory subFileFactory;
  @Inject private SlotListFactory slotListFactory;
  @Inject private LicenseNotice fileSaver;
  
  /**
   * 上書き保存を行う。保存先ファイルが未指定なら別名保存する
   */
  public void save() {

    File fileToSave = fileHolder.getFile();
    // With no target file yet, save turns into saveAs, which sets the file and then calls save
    // again.
    if (fileToSave == null) {
      saveAs();
      return;
    }

    fileSaver.warnIfUnlicensed(fileHolder.getPane());
    
    try {
      // The modified flag is cleared only after the write succeeds.
      SubFile subFile = subFileFactory.create(environment, fileToSave, model.getSlots(), slotListFactory);
      fileWriter.write(subFile, fileToSave);
      model.modifiedProperty().set(false);
    } catch (Exception ex) {
      // On failure the modified flag stays set and the error message is shown.
      Dialogs.showError(mainPane, ex.getMessage());
    }
  }
  
  @Inject
  private SubtitleFormatDialog formatDialog;
  
  /**
   * 別名で保存する。
   */
  private void saveAs() {
    
    fileSaver.warnIfUnlicensed(saveAsButton.getNode());
    
    // 出力字幕フォーマットの選択
    switch (formatDialog.chooseFormat(saveAsButton.getNode())) {
    // A choice other than SBV or SRT falls through the switch and nothing is saved.
    case SBV: { saveAsSbv(); break; }
    case SRT: { saveAsSrt(); break; }
    }
  }


  /**
   * 別名でsbv保存を行う
   */
  private void saveAsSbv() {

    File fileToSave = createFileChooser(
        "Specify file to save as sbv\nSBV字幕セーブファイル指定", "sbv")
      .showSaveDialog(saveAsButton.getNode());
    // A cancelled dialog returns null, and nothing is saved or changed.
    if (fileToSave == null) return;

    // 指定されたファイル名で上書き保存を行う 
    fileHolder.setFile(fileToSave);
    // fileHolder now has a file, so save writes it instead of coming back to saveAs.
    save();
  }
  
  /**
   * 別名でsrt保存を行う
   */
  private void saveAsSrt() {
    File fileToSave = createFileChooser(
        "Specify file to save as srt\nSRT字幕セーブファイル指定", "srt")
      .showSaveDialog(saveAsButton.getNode());
    if (fileToSave == null) return;

    // 指定されたファイル名で上書き保存を行う 
    fileHolder.setFile(fileToSave);
    // As in saveAsSbv, the chosen file also becomes the target of later overwrite saves.
    save();
  }

  /**
   * ボタンの状態を更新する
   */
  private void updateButtons() {
    // Clear, save-as and search need at least one row; remove needs a selected row.
    boolean someRows = subtitleItems.size() > 0;
    int selection = selectionModel.getSelectedIndex();

    clearButton.setEnabled(someRows);
    removeButton.setEnabled(selection >= 0);
    saveAsButton.setEnabled(someRows);
    searchButton.setEnabled(someRows);
  }

  public Region getPanel() {return mainPane; }

}
