/*
 * Lets any object expose its time range as a TimeSpan.
 */
package com.cm55.ve.util;

/**
 * 時間範囲を持つもの。
 */
public interface TimeSpanned {
  TimeSpan getTimeSpan();
}
