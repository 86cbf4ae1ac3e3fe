/*
 * Fixes the timeline scale at 50 pixels per second, so one pixel spans 20 milliseconds.
 */
package com.cm55.ve.timeline;

public class Scales {
  
  // １秒あたりのピクセル数, WaveFormの１秒分に相当する
  public static final int PIXELS_PER_SECOND = 50;

  // ミリ秒あたりのピクセル
  public static final double PIXELS_PER_MS = PIXELS_PER_SECOND * 0.001;

  // ピクセルあたりのミリ秒
  public static final double MS_PER_PIXEL = 1.0/PIXELS_PER_MS;
  
}
