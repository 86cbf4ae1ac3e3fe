/*
 * Persisted state of the translator window: split sizes, the file of each pane, the editing pane's
 * top line, and the sync and web-search flags, loaded and saved through the singleton factory.
 * hasFiles is true only when both pane files are set, and TranslatorView offers to restore the
 * last session only in that case.
 */
package com.cm55.ve.editor2;

import com.cm55.ve.cache.FileLocation;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Serializer;
import com.google.inject.Singleton;

@Serialized(version = 9108858200555636732L)
public class TranslatorSetting {

    // メインのペインサイズ
    public double[] mainPartSizes;

    // リファレンスペインの状態
    public FileLocation refFile = new FileLocation();

    // 編集ペインの状態
    public FileLocation editFile = new FileLocation();
    /**
     * Top visible line of the editing pane, written by EditingArea.storeSettings and scrolled to
     * on restore.
     */
    public int editLineNumber;

    // キャレット位置の同期
    public boolean syncCaretPosition = true;

    // Web検索の実施
    public boolean webSearch = true;

    public boolean hasFiles() {
        return
                (refFile.getFile() != null) &&
                (editFile.getFile() != null);
    }

    @Singleton
    static public class TranslatorSettingFactory extends Serializer<TranslatorSetting> {
        public TranslatorSettingFactory() {
            super(TranslatorSetting.class);
        }

    }

}
