/*
 * A millisecond time range with membership, overlap and shift; getLength and getEndMillis only
 * forward to getDuration and getEnd.
 */
package com.cm55.ve.util;

/**
 * ミリ秒の半開区間 [start, end)。
 */
public interface TimeSpan {

  long getStart();

  long getEnd();

  long getDuration();

  /** The same as getDuration. */
  default long getLength() { return getDuration(); }

  default long getEndMillis() { return getEnd(); }

  boolean contains(long millis);

  boolean overlaps(TimeSpan that);

  TimeSpan shift(long offset);
}
