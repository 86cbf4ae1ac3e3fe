/*
 * Finds text slots whose text contains every search word, ignoring case, and passes a chosen hit's
 * slot to a callback. Slots are grouped into matchers: one for a plain slot list, or one per
 * sub-file in file mode. search runs the matchers in order and joins their hits. Each hit carries
 * the file-mode flag, so its time can add the sub-file's offset. One of the init methods, called
 * by the static factories, must run before search or select.
 */
package com.cm55.ve.search;

import com.cm55.fx.Callback;
import com.cm55.ve.util.TimeFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * テキストスロットのリストに対する検索を提供する。
 * 複数のファイル対応である。
 */
public class SearchEngine implements Searcher {

  /**
   * テキストスロットの単一ファイルに対するマッチ。
   */
  private class SlotMatcher {
    /**
     * The list is held as given, not copied, so later changes to it show up in the next search.
     */
    private List<TextSlot> slots;

    public SlotMatcher(List<TextSlot> subSlots) {
      this.slots = subSlots;
    }

    /**
     * 指定された検索文字列で検索を行う。
     */
    public List<SearchHit> search(String[] words) {

      // 単語を小文字にして配列にする
      String[] lowerCases = Arrays.stream(words).map(s->s.toLowerCase()).collect(Collectors.toList()).toArray(new String[0]);
      // コンテキスト内ですべての単語がマッチすれば採用する
      List<SearchHit> foundList = new ArrayList<>();
      for (int i = 0; i < slots.size(); i++) {
        TextSlot subSlot = slots.get(i);
        // Search words come from whitespace splitting, so each word must lie inside one line,
        // though different words may sit on different lines.
        String subSlotLine = subSlot.getTrimmedContent();
        // subSlotLineはsubSlot.getLines()を順につなげたもので、空文字列の場合もあり得る。

        // すべての単語を小文字にしてコンテキストと比較する
        if (containsAll(subSlotLine.toLowerCase(), lowerCases)) {
          // 見つかった
          foundList.add(new SearchHitImpl(fileMode, subSlot));
        }
      }
      return foundList;
    }

    /**
     * 指定された文字列がすべての単語を含むか否か。単語は小文字を前提としている
     */
    private boolean containsAll(String lowerCaseLines, String[] lowerCaseWords) {
      // With no words the loop never runs and the result is true, so every slot would match.
      for (String word: lowerCaseWords) {
        if (lowerCaseLines.indexOf(word) < 0) {
          return false;
        }
      }
      return true;
    }
  }

  private List<SlotMatcher> subSearchers;

  private Callback<TextSlot> selectedCallback;

  private boolean fileMode;

  /**
   * スロットを対象にSearchEngineを構築する。
   */
  public static SearchEngine ofSlots(
      List<TextSlot> subSlots, Callback<TextSlot> selectedCallback) {
    return new SearchEngine().initSlots(subSlots, selectedCallback);
  }

  /**
   * SubFileを対象にSearchEngineを構築する。
   */
  public static SearchEngine ofFiles(
      List<SubFile> subFiles, Callback<TextSlot> selectedCallback) {
    return new SearchEngine().initFiles(subFiles, selectedCallback);
  }

  /**
   * コンストラクタ
   */
  private SearchEngine() {
  }

  /**
   * スロットを対象にSearchEngineを初期化する。
   */
  public SearchEngine initSlots(List<TextSlot> subSlots, Callback<TextSlot> selectedCallback) {
    fileMode = false;
    subSearchers = new ArrayList<>();
    subSearchers.add(new SlotMatcher(subSlots));
    setCallback(selectedCallback);
    return this;
  }

  /**
   * サブファイルを対象にSearchEngineを初期化する。
   */
  public SearchEngine initFiles(List<SubFile> subFiles, Callback<TextSlot> selectedCallback) {
    fileMode = true;
    // One matcher per sub-file, in list order, each over that sub-file's subSlots.
    subSearchers = subFiles.stream().map(subFile->new SlotMatcher(subFile.subSlots)).collect(Collectors.toList());
    this.selectedCallback = selectedCallback;
    return this;
  }

  /**
   * コールバックを設定する。
   */
  public SearchEngine setCallback(Callback<TextSlot> callback) {
    this.selectedCallback = callback;
    return this;
  }

  /**
   * 指定された検索文字列で検索を行う。
   */
  @Override
  public List<SearchHit> search(String[] words) {
    // Hits are joined matcher by matcher, so they stay in sub-file order and, within one sub-file,
    // in slot order.
    return subSearchers.stream().flatMap(subSearcher -> { return subSearcher.search(words).stream(); }).collect(Collectors.toList());
  }

  public static class SearchHitImpl implements SearchHit {

    private boolean fileMode;
    public final TextSlot slot;

    public SearchHitImpl(boolean fileMode, TextSlot subSlot) {
      this.fileMode = fileMode;
      this.slot = subSlot;
    }

    @Override
    public String getTime() {
      long offset = 0;
      // In file mode the slot's sub-file offset is added: offset 60000 and start 1500 format
      // 61500. In slot mode getSubFile is never called.
      if (fileMode) offset = slot.getSubFile().getOffset();
      return TimeFormat.format(offset + slot.getTimeSpan().getStart());
    }

    @Override
    public String getText() {
      return slot.getTrimmedContent();
    }

  }

  /**
   * 選ばれたスロットのコールバックを呼び出す
   */
  @Override
  public void select(SearchHit found) {
    // Only entries made by this engine are accepted. Any other SearchHit throws
    // ClassCastException.
    if (selectedCallback != null) selectedCallback.callback(((SearchHitImpl)found).slot);
  }

}
