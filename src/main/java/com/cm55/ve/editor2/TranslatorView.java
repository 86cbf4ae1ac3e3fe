/*
 * Main translator window. buildContent registers shared objects in the environment, loads the
 * saved settings, builds the search-setting panel and both text areas, and places them in a split
 * panel. Environment entries must be in place before the areas are initialized, because both read
 * them there. Restoring files is offered only after the UI is built, and a close action writes the
 * state back. canClose asks for confirmation when either area has unsaved changes.
 */
package com.cm55.ve.editor2;

import com.cm55.fx.Dialogs;
import com.cm55.fx.SplitPanel;
import com.cm55.fx.BorderRow;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Window2;
import com.cm55.ve.control.BaseWindow;
import com.cm55.ve.search2.SearchRunner;
import com.cm55.ve.search2.SearchSettingPanel;
import com.google.inject.Inject;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.layout.Pane;

public class TranslatorView extends BaseWindow {

    @Inject
    private ReferenceArea referencePane;

    @Inject
    private EditingArea editingArea;

    @Inject
    private SearchSettingPanel.Factory engineFactory;
    private SearchSettingPanel engine;

    @Inject
    private TranslatorSetting.TranslatorSettingFactory settingFactory;

    private TranslatorSetting setting;


    private SimpleBooleanProperty syncCaret = new SimpleBooleanProperty();




    private SplitPanel splitPane;

    @Override
    protected String title() {
        return "/translator";
    }

    @Inject private SearchRunner searchRunner;

    @Override
    protected Pane buildContent() {

        // Must come before the initialize calls: both areas cast the "SYNC" entry, and the
        // reference area's web search looks up the SearchRunner by type.
        environ.put("SYNC", syncCaret);
        environ.putByType(SearchRunner.class, searchRunner);

        setting = settingFactory.load();

        // エンジンを作成
        engine = engineFactory.create(environ);
        engine.getPane().setPrefWidth(100);
        environ.putByType(SearchSettingPanel.class, engine);

        referencePane.initialize(environ);
        // The reference area is initialized first because the editing area receives it and scrolls
        // its editor.
        editingArea.initialize(environ, referencePane);

        // 両パネルの最小高さ
        referencePane.getPanel().setMinHeight(100);
        editingArea.getPanel().setMinHeight(100);

        splitPane = new SplitPanel(false,
            new BorderRow(engine.getPane(), referencePane.getPanel(), null).getPane(),
            editingArea.getPanel()
        );

        // テキストエリアの分割サイズを回復
        if (setting.mainPartSizes != null) {
            // Null means no sizes were saved yet, so the split panel keeps its default division.
            splitPane.setSizes(setting.mainPartSizes);
        }

        referencePane.loadSettings(setting);
        editingArea.loadSettings(setting);

        // ファイル中身を稼働して、UIの生成が終わってから同期させる
        Platform.runLater(()->{
            // syncCaret is set from the setting only when the user accepts the restore; otherwise
            // it keeps its initial value, false.
            if (setting.hasFiles() && Dialogs.confirm(null, "Recover last translation editing state?\n以前の翻訳編集状態を再現しますか？")) {
                referencePane.applySettings(setting);
                editingArea.applySettings(setting);
                syncCaret.set(setting.syncCaretPosition);
            }
        });

        // ウィンドウを閉じる時、状態を設定に反映する
        addCloseAction(()-> {
            setting.mainPartSizes = splitPane.getSizes();
            referencePane.storeSettings(setting);
            editingArea.storeSettings(setting);
            setting.syncCaretPosition = syncCaret.get();
            settingFactory.save(setting);
        });

        // 窓の中身
        return splitPane.getPane();
    }

    /**
     * Empty subclass used only as the key for storing this window's bounds.
     */
    @Serialized(version = -8491741643211405994L)
    static public class TranslatorWindowBounds extends Window2 {
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T extends Window2> Class<T> windowBoundsClass() {
        return (Class<T>)TranslatorWindowBounds.class;
    }

    /** 変更が確定されていないなら、ユーザにダイアログで確認させる */
    @Override protected boolean canClose() {
        // 変更が無いなら、常にクローズしてよい
        if ((!editingArea.isModified()) && (!referencePane.isModified()))  return true;

        // 変更がある場合ユーザに確認し、OKなら終了
        if (Dialogs.confirm(splitPane.getPane(),
            "There's modifications not saved, really close?\nセーブされていない変更がありますが閉じますか？")) return true;

        // The user declined, so the window stays open.
        return false;
    }

}
