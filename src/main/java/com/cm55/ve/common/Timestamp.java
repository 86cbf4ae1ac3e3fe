/*
 * Converts the hour, minute, second and fraction strings of a subtitle time into total
 * milliseconds.
 */
package com.cm55.ve.common;

import com.google.inject.Singleton;

/**
 * 字幕ファイル中の時刻。時、分、秒と秒の端数からなる。
 */
public class Timestamp {

  private final long millis;

  private Timestamp(long millis) {
    this.millis = millis;
  }

  public long toMillis() {
    return millis;
  }

  @Singleton
  public static class Factory {
    /** The fraction is the digits after the decimal point: "5" and "500" are both 500 ms. */
    public Timestamp create(String hours, String minutes, String seconds, String fraction) {
      // Pads to at least three digits and keeps the first three, so "1234" gives 123 and "" gives
      // 0; "01", "02", "03", "5" totals 3723500.
      String ms = (fraction + "000").substring(0, 3);
      return new Timestamp(Long.parseLong(hours) * 3600000L + Long.parseLong(minutes) * 60000L
          + Long.parseLong(seconds) * 1000L + Long.parseLong(ms));
    }
  }
}
