package com.cm55.ve.timeline;

/**
 * タイムラインの寸法を示す。
 *
 */
public class TimelineDimensions {

  /**
   * Ruler height is 40/3 = 13 by integer division; total height is 80.
   */
  public int getWaveformHeight() {
    return 40;
  }

  public int getRulerHeight() {
    return getWaveformHeight()/3;
  }

  public int getTrackHeight() {
    return getWaveformHeight();
  }

  public int getPlayheadOffset() {
    return 40;
  }

  public int getTotalSize() {
    return getWaveformHeight() + getPlayheadOffset();
  }

  /** Slots sit below the waveform and ruler, in the rest of the strip. */
  public int getSlotTop() {
    return getWaveformHeight();
  }

  public int getSlotHeight() {
    return getTotalSize() - getSlotTop();
  }

  /** A file's name is drawn with its bottom here, just above its slots. */
  public int getFileNameY() {
    return getSlotTop() - 2;
  }
  
  
}
