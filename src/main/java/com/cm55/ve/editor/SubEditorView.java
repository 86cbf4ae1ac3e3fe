/*
 * Builds the subtitle editing window's content and wires its models through the shared
 * environment. buildContent loads the view settings and registers the search runner, function key
 * handler, reference list, subtitle file manager, slot selector and a REF_OPEN flag in the
 * environment. It does this before it initializes the panels, so they can look these up. After the
 * window loads, it applies the saved settings and may offer to recover the last editing state. On
 * close, settings and recovery data are written back, and canClose asks for confirmation while
 * subtitles are modified.
 */
package com.cm55.ve.editor;

import com.cm55.fx.Dialogs;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.TimedFile;
import com.cm55.ve.cache.Window2;
import com.cm55.ve.control.BaseWindow;
import com.cm55.ve.subslot.FunctionKeyHandler;
import com.cm55.ve.subslot.SlotSelector;
import com.cm55.ve.subslot.SubFileManager;
import com.cm55.ve.subslot.SubRefList;
import com.cm55.ve.subslot.ViewSettings;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.media.OverlayDialog;
import com.cm55.ve.search2.SearchRunner;
import com.google.inject.Inject;

import java.io.File;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

/**
 * 字幕編集ウインドウ
 */
public class SubEditorView extends BaseWindow {

  private BorderPane root;

  @Inject
  private FunctionKeyHandler functionKeyHandler;

  @Inject
  private SubFileManager.SubFileManagerFactory subEditModelFactory;

  @Inject
  private SubRefList.SubRefListFactory refListModelFactory;

  @Inject
  private ScreenSetup screenSetup;

  @Inject
  private RefPanel refPanel;

  @Inject
  private MainLayout mainLayout;

  @Inject
  private SearchPanelLayout searchPanel;

  @Inject
  private SlotSelector slotSelector;

  /**
   * Loaded at the start of buildContent, read after the window loads and saved by the close
   * action.
   */
  private ViewSettings viewSettings;
  @Inject
  private ViewSettings.ViewSettingsFactory viewSettingsFactory;  

  /**
   * Built in buildContent; canClose depends on it.
   */
  private CloseGuard closeGuard;

  @Inject
  private SearchRunner searchRunner;
  
  @Override
  protected String title() {
    return "/subEdit";
  }

  
  @Override
  protected Pane buildContent() {
    this.viewSettings = viewSettingsFactory.load();
    // Registered before anything else so later components can find the runner by type.
    environ.putByType(SearchRunner.class, searchRunner);
    
    // 画面のセットアップ
    screenSetup.init(environ);
    
    // 機能キー処理
    functionKeyHandler.attach(environ);
    environ.putByType(FunctionKeyHandler.class, functionKeyHandler);
    // 再生用ダイアログのキーを機能キー処理に渡す
    environ.getByType(OverlayDialog.class)
    .setKeyCallback(e -> functionKeyHandler.runPlayableKey(e.getCode()));
    
    // 参照字幕リストの編集モデル
    SubRefList subRefListModel = refListModelFactory.create(environ);

    // 字幕ファイル編集モデル
    SubFileManager subEditListModel = subEditModelFactory.create(environ);

    // 参照リストを環境に置く
    environ.putByType(SubRefList.class, subRefListModel);
    
    // 字幕ファイルを環境に置く
    environ.putByType(SubFileManager.class, subEditListModel);
    
    // スロット選択モデル
    slotSelector.attach(environ);
    environ.putByType(SlotSelector.class, slotSelector);

    // 参照リストテーブルが開いているかどうかのプロパティ
    SimpleBooleanProperty refOpen = new SimpleBooleanProperty();
    // Stored by string key rather than type; set from settings after load and read back on close.
    environ.put("REF_OPEN", refOpen);
    
    // 字幕が修正されている時に、ウインドウを閉じようとしたら、警告を出す
    closeGuard = () -> {
      // Closing is allowed at once when nothing is modified; otherwise only if the user confirms
      // the dialog.
      if (subEditListModel.modifiedProperty().get()) {
        if (Dialogs.confirm(root, "There's modifications not saved, really close?\n"
             + "セーブされていない変更がありますが閉じますか？")) {
          return true;
        }
        return false;
      }
      return true;
    };

    root = new BorderPane();
    root.setPadding(new Insets(5, 5, 5, 5));
    
    // The three panels are initialized only after every environment entry above exists, in top,
    // center, bottom order.
    refPanel.init(environ);
    root.setTop(refPanel.getPanel());
    
    // 中央はメインレイアウト
    mainLayout.init(environ, screenSetup);
    root.setCenter(mainLayout.getPanel());
    
    // 下は検索パネル
    searchPanel.init(environ);
    root.setBottom(searchPanel.getPanel()); 
    
    // final参照を作る
    MediaControl mc = this.environ.mediaControl;
    
    // ウインドウロード後に実行する
    Platform.runLater(() -> {
      // 参照リストの表示・非表示を反映
      refOpen.set(viewSettings.refListTableVisible);

      // Runs after REF_OPEN has taken its saved value, so the panels see the restored visibility.
      refPanel.applySettings(viewSettings);
      mainLayout.applySettings(viewSettings);
      
      // リカバリーする場合
      if (viewSettings.recoverState.isRecoverable()) {
        // On recovery, a failure while loading the reference file is swallowed so the layout state
        // and the movie position are still restored.
        if (Dialogs.confirm(null, "Recover last subtitles editing state?\n"
            + "以前の字幕編集状態を再現しますか？")) {
          try {
            // 参照字幕ファイルを読み込み
            File file = viewSettings.recoverState.subRefFile.getFile();
            if (file != null) subRefListModel.loadFile(file);
          } catch (Exception ex) {
          }
          mainLayout.applyState(viewSettings.recoverState);
          TimedFile mps = viewSettings.recoverState.movieState;
          // Reopens the movie at the saved time and uses its file name as the window title.
          mc.loadAt(mps.getFile(), mps.getTime());
          environ.titleProperty.set(mps.getFile().getName());
        }
      }
      // Layout is requested one more pulse later, after the settings above have taken effect;
      // focus then returns to the environment.
      Platform.runLater(() -> root.requestLayout());
      environ.requestFocus();
    });
    
    // ウインドウを閉じる前の処理
    addCloseAction(() -> {
      // Copies the panel state into viewSettings, records the reference file and movie position
      // for the next recovery, saves, and only then disposes screenSetup.
      viewSettings.refListTableVisible = refOpen.get();
      refPanel.saveSettings(viewSettings);
      mainLayout.saveSettings(viewSettings);
      
      viewSettings.recoverState.subRefFile.setFile(subRefListModel.getFile());
      TimedFile mps = viewSettings.recoverState.movieState;
      mps.setFile(mc.getFile());
      mps.setTime(mc.getTime());
      viewSettingsFactory.save(viewSettings);
      screenSetup.dispose();
    });
    
    return root;
  }

  @Serialized(version = 3735833802388795844L)
  public static class SubEditorState extends Window2 {    
  }
  
  @Override
  protected <T extends Window2>Class<T> windowBoundsClass() {
    // Unchecked cast so the generic signature can return the fixed SubEditorState bounds class.
    return (Class<T>)SubEditorState.class;
  }
  
  @Override
  protected boolean canClose() {
    // Uses the guard built in buildContent, so buildContent must have run first.
    return closeGuard.canClose();
  }
  
  interface CloseGuard {
    /**
     * @return 閉じてよい場合はtrue
     */
    boolean canClose();
  }
  
}
