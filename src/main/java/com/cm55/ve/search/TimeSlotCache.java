/*
 * Finds the slot covering a time in an item list, remembering the last result so repeat lookups
 * inside the same span skip the binary search. Any change to the list drops that remembered slot.
 * lookup always searches and returns the raw position.
 */
package com.cm55.ve.search;

import com.cm55.fx.ItemList;

/**
 * TimeSlotのコレクションに対する最終ヒット情報を保持する。
 */
public class TimeSlotCache {

  public static class CacheHit extends TimeSearch.SearchIndex {

    public CacheHit(TimeSearch.SearchIndex found) {
      super(found);
    }

  }

  /** 対象リスト */
  private final ItemList<TextSlot> source;

  /** 当りのキャッシュ */
  private TextSlot current;

  private TimeSearch searcher;

  /**
   * コンストラクタ
   * @param subSlots TimeSlotのコレクション
   */
  public TimeSlotCache(ItemList<TextSlot> subSlots) {

    this.source = subSlots;
    // 中身が変化したなら検索キャッシュはクリア
    subSlots.addChangeListener(e->{ current = null; });

    searcher = new TimeSearch();
  }

  /**
   * 指定された時刻に対するTimeSlotを取得する
   *
   * @param time 時刻[ms]
   * @return スロット.なければnull。
   */
  public TextSlot getAt(long time) {

    // キャッシュが有効ならそれを返す。
    TextSlot result = getCurrentIfInRange(time);
    if (result != null) return result;

    // Caches the result, including null when no slot covers the time.
    return current = searcher.findItem(source, time);
  }

  /**
   * 指定された時刻に対する検索位置を取得する
   * @param time 時刻[ms]
   */
  public CacheHit lookup(long time) {
    return new CacheHit(searcher.findIndex(source, time));
  }

  /**
   * 同じ範囲内にあるキャッシュが存在するなら返す
   * @param time 時刻[ms]
   * @return スロットまたはnull
   */
  private TextSlot getCurrentIfInRange(long time) {
    if (current == null) return null;
    // The span end is exclusive: with [1000,2000), 1999 reuses the cache, while 2000 clears it and
    // searches.
    if (current.getTimeSpan().getStart() <= time && time < current.getTimeSpan().getEnd())
      return current;
    current = null;
    return null;
  }

}
