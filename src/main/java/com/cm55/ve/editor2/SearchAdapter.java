/*
 * Ties a search window to a text editor: subclasses decide what happens when a result is picked,
 * and the constructor records the Window2 subclass under which that window's bounds are kept.
 */
package com.cm55.ve.editor2;

import com.cm55.ve.cache.Window2;

public abstract class SearchAdapter {
     /**
      * Package-visible; SearchWindow.initialize reads it to pick the bounds record.
      */
     Class<? extends Window2> windowBoundsClass;

     public SearchAdapter(Class<? extends Window2> windowBoundsClass) {
         this.windowBoundsClass = windowBoundsClass;
     }
    /**
     * 検索語が見つかった位置を通知する。
     * @param word 検索語
     * @param found 一致位置とその行のテキスト
     */
    abstract public void onFound(String word, SearchMatch found);


    /**
     * offset is the character index of the match in the full editor text. line holds up to 40
     * characters starting at the match (see SearchPanel.excerptAt), not the whole line.
     */
    static public class SearchMatch {
        public final int offset;
        public final String line;
        public SearchMatch(int offset, String line) {
            this.offset = offset;
            this.line = line;
        }
    }
}
