/*
 * An immutable TimeSpan whose constructor rejects an end before the start. Every instance, shifted
 * copies included, therefore has a non-negative duration, and a span whose start equals its end is
 * allowed and empty.
 */
package com.cm55.ve.util;

/**
 * 変更不可の時間範囲。
 */
public class TimeSpan2 implements TimeSpan {

  private final long start;
  private final long end;

  private TimeSpan2(long start, long end) {
    if (end < start) throw new IllegalArgumentException("bad range " + start + "," + end);
    this.start = start;
    this.end = end;
  }

  /** From start to end; throws when end is before start. */
  public static TimeSpan2 ofRange(long start, long end) {
    return new TimeSpan2(start, end);
  }

  /** From start for the given length; throws on a negative length. */
  public static TimeSpan2 ofDuration(long start, long duration) {
    return new TimeSpan2(start, start + duration);
  }

  @Override public long getStart() { return start; }

  @Override public long getEnd() { return end; }

  @Override public long getDuration() { return end - start; }

  /**
   * Half-open: for 100-200, 100 is inside and 200 is not, and an empty span contains nothing.
   */
  @Override public boolean contains(long millis) { return start <= millis && millis < end; }

  @Override public boolean overlaps(TimeSpan that) {
    // Touching spans do not overlap: 100-200 and 200-300 give false, because 200 < 200 fails.
    return start < that.getEnd() && that.getStart() < end;
  }

  @Override public TimeSpan2 shift(long offset) { return new TimeSpan2(start + offset, end + offset); }

  @Override public boolean equals(Object o) {
    return o instanceof TimeSpan2 && ((TimeSpan2) o).start == start && ((TimeSpan2) o).end == end;
  }

  /**
   * Consistent with equals, which compares both ends.
   */
  @Override public int hashCode() { return Long.hashCode(start) * 31 + Long.hashCode(end); }

  @Override public String toString() { return start + "-" + end; }
}
