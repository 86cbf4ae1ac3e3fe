/*
 * Binary-searches a time-ordered list of spanned items for the one holding a given millisecond,
 * returning its index or, if none does, where such an item would be inserted.
 */
package com.cm55.ve.search;

import com.cm55.ve.util.TimeSpan;
import com.cm55.ve.util.TimeSpan2;
import com.cm55.ve.util.TimeSpanned;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 時間ベースのコレクション検索を行う
 */
public class TimeSearch {

  /**
   * 検索結果。見つかったか否かとインデックスを保持する。
   */
  public static class SearchIndex {

    /** 見つかった */
    public final boolean found;

    /** 見つかったならそのインデックス、見つからなければ挿入されるべき位置 */
    public final int index;

    public SearchIndex(boolean found, int index) {
      this.index = index;
      this.found = found;
    }

    public SearchIndex(SearchIndex that) {
      this(that.found, that.index);
    }

    @Override
    public String toString() {
      return found + "," + index;
    }
  }

  /**
   * 指定された時刻を含むアイテムを返す
   * @return なければnull
   */
  protected <T extends TimeSpanned> T findItem(List<T> list, long time) {
    SearchIndex found = findIndex(list, time);
    if (!found.found) return null;
    return list.get(found.index);
  }

  /**
   * 指定された時刻を含むアイテムのインデックスを返す
   * @return 検索結果
   */
  protected <T extends TimeSpanned> SearchIndex findIndex(List<T> list, long time) {

    // 1msの時間範囲を生成する
    TimeSpan span = TimeSpan2.ofDuration(time, 1);
    TimeSpanned probe = new TimeSpanned() {
      @Override public TimeSpan getTimeSpan() { return span; }
    };
    // Spans compare as equal when they overlap, so the list must be sorted and non-overlapping.
    // Items [0,1000) and [1000,2000) at time 1000: the probe [1000,1001) falls after the first
    // item and overlaps the second, giving index 1.
    int index = Collections.binarySearch(list, probe, new Comparator<TimeSpanned>() {
      @Override public int compare(TimeSpanned o1, TimeSpanned o2) {
        if (o1.getTimeSpan().getEnd() <= o2.getTimeSpan().getStart()) return -1;
        if (o2.getTimeSpan().getEnd() <= o1.getTimeSpan().getStart()) return 1;
        return 0;
      }
    });

    if (0 <= index) {
      return new SearchIndex(true, index);
    } else {
      // あるべき場所 その１つ後のアイテムがあることを示す
      return new SearchIndex(false, -index - 1);
    }

  }
}
