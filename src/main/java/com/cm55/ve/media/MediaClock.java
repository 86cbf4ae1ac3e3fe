/*
 * Reports and publishes the media time. While frozen is true, a frame-tick listener reads the
 * source, passes it through the corrector and writes it back clamped. Otherwise a held time is
 * reported. freeze and unfreeze must alternate, and each throws if it is called twice in a row.
 */
package com.cm55.ve.media;

import com.cm55.ve.control.FrameTicker;
import com.cm55.ve.control.TimeCorrector;

abstract class MediaClock {
  
  // While frozen is true the time follows the player, otherwise frozenTime is reported
  private boolean frozen = false;
  private long frozenTime = 0;
  private TimeCorrector timeCorrector = new TimeCorrector();
  private long length;
  
  MediaClock(FrameTicker systemClock) {
    systemClock.addListener(tick->{
      if (!frozen) return;
      long time = readSource();
      time = timeCorrector.correct(time);
      applyClamped(time);
    });
  }

  void setRate(float rate) {
    timeCorrector.setRate(rate);
  }

  void setLength(long length) {
    this.length = length;
  }
  
  long getTime() {
    if (frozen) {
      Long correct = timeCorrector.getCorrectedTime();
      if (correct != null) return correct;
      return readSource();
    } else {
      return frozenTime;
    }
  }
  
  void forceTime(long time) {
    timeCorrector.setForcedTime(time);
    // Kept so that getTime returns the forced time while frozen is false.
    frozenTime = time;
    applyClamped(time);
  }
  
  void freeze() {
    if (frozen) throw new IllegalStateException();
    frozen = true;
    timeCorrector.setForcedTime(null);
  }
  
  void unfreeze() {
    if (!frozen) throw new IllegalStateException();
    frozen = false;
    Long correct = timeCorrector.getCorrectedTime();
    // The held time is the last corrected time, or the source's own time when the corrector has
    // none.
    if (correct != null) {
      frozenTime = correct;
    } else {
      frozenTime = readSource();
    }
  }
  
  private void applyClamped(long time) {
    // The range is 0 to length, so 7000 with length 5000 becomes 5000.
    time = Math.max(0, time);
    time = Math.min(time, length);
    writeSource(time);
  }
  
  protected abstract long readSource();
  protected abstract void writeSource(long time);
  
}
