/*
 * Picks the text to search for through the Callbacks. It uses the trimmed selection if there is
 * one. Otherwise it takes the word around the caret, which is also selected so the user sees what
 * is searched.
 */
package com.cm55.ve.util;

/**
 * テキストの選択部分、選択がなければキャレット位置の単語をWeb検索にかける。
 */
public class WebSearcher {

  /** The text control the searcher reads from, and where the query goes. */
  public interface Callbacks {
    String getText();
    int getCaretPosition();
    void selectRange(int from, int to);
    String getSelectedText();
    void searchFor(String text);
  }

  private final Callbacks callbacks;

  public WebSearcher(Callbacks callbacks) {
    this.callbacks = callbacks;
  }

  /** Without a selection the word at the caret is selected first; nothing is searched if empty. */
  public void search() {
    String selected = callbacks.getSelectedText();
    if (selected == null || selected.trim().isEmpty()) {
      String text = callbacks.getText();
      if (text == null) return;
      // Clamped so that a caret reported beyond the text cannot index past its end.
      int caret = Math.min(callbacks.getCaretPosition(), text.length());
      // Scans left and then right from the caret over word characters; e.g. in "don't stop" with
      // the caret at 2, this selects 0..5, "don't".
      int start = caret;
      while (start > 0 && isWordChar(text.charAt(start - 1))) start--;
      int end = caret;
      while (end < text.length() && isWordChar(text.charAt(end))) end++;
      // A caret between two non-word characters finds no word, and nothing happens.
      if (start == end) return;
      callbacks.selectRange(start, end);
      selected = text.substring(start, end);
    }
    selected = selected.trim();
    if (!selected.isEmpty()) callbacks.searchFor(selected);
  }

  private static boolean isWordChar(char c) {
    // Apostrophes, hyphens and underscores count as word characters, so contractions and compound
    // words stay whole.
    return Character.isLetterOrDigit(c) || c == '\'' || c == '-' || c == '_';
  }
}
