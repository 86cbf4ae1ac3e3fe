/*
 * Turns the player's coarse, repeated time reports into a time that advances every frame, and
 * holds a seek target until the player reaches it.
 */
package com.cm55.ve.control;

/**
 * プレーヤの粗い再生時刻を滑らかにする。シーク先はプレーヤがそこに達するまで保持する。
 */
public class TimeCorrector {

  private Long forcedTime;
  private long forcedNanos;
  private Long correctedTime;
  private long lastPlayerTime = -1;
  private long lastPlayerNanos;
  /** The playback rate: how many milliseconds of movie pass in one millisecond. */
  private double rate = 1;

  /**
   * Called every frame while playing. Between the player's updates the time runs on at the playback
   * rate from the last one it reported.
   */
  public long correct(long playerTime) {
    long now = System.nanoTime();
    if (forcedTime != null) {
      // Whole milliseconds elapsed since the seek, times the rate: 40 ms after seeking to 5000 at
      // rate 1 gives 5040, as long as the player still reports less than 5000.
      long target = forcedTime + (long)((now - forcedNanos) / 1000000 * rate);
      if (playerTime < forcedTime) return (correctedTime = target);
      forcedTime = null;
    }
    if (playerTime != lastPlayerTime) {
      lastPlayerTime = playerTime;
      lastPlayerNanos = now;
    }
    // At rate 1, a report of 1000 that is repeated 40 ms later gives 1040.
    long time = lastPlayerTime + (long)((now - lastPlayerNanos) / 1000000 * rate);
    // A report behind the time already given, as after slowing down, holds the time until the
    // player catches up, so the time never goes backwards while playing.
    return (correctedTime = correctedTime == null ? time : Math.max(time, correctedTime));
  }

  public void setRate(double rate) {
    this.rate = rate;
  }

  /** Null when no corrected time exists yet. */
  public Long getCorrectedTime() {
    return correctedTime;
  }

  /** The seek target on seek; null when playback starts, which drops the old correction. */
  public void setForcedTime(Long time) {
    forcedTime = time;
    forcedNanos = System.nanoTime();
    correctedTime = time;
    // Clearing the last report makes the next call take the player's time as fresh.
    lastPlayerTime = -1;
  }
}
