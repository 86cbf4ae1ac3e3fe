/*
 * Formats times in the styles of the display, SRT subtitles, SBV subtitles and a seconds ruler.
 * Each splits the value by integer division into hours, minutes, seconds and milliseconds.
 */
package com.cm55.ve.util;

/**
 * ミリ秒の時刻を文字列にする。
 */
public class TimeFormat {

  /** Display time, e.g. 62500 gives "00:01:02.500". */
  public static String format(long millis) {
    // Hours are not wrapped at 24, so 90000000 ms gives "25:00:00.000".
    return String.format("%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
  }

  /** SRT time, e.g. 62500 gives "00:01:02,500". */
  public static String formatSrt(long millis) {
    return String.format("%02d:%02d:%02d,%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
  }

  /** SBV time, e.g. 62500 gives "0:01:02.500". */
  public static String formatSbv(long millis) {
    return String.format("%d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
  }

  /** Ruler label, e.g. 3725 gives "1:02:05". */
  public static String secondsToTime(int seconds) {
    return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
  }
}
