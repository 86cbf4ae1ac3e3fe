/*
 * Holds the sync times before and after a cut time, as returned by TrackInfo.getSyncRange.
 * toString joins the three values with commas.
 */
package com.cm55.ve.cutter;

public class SyncPoints {
  public final double prevSync;
  public final double cutTime;
  public final double nextSync;
  
  public SyncPoints(double prevSync, double cutTime, double nextSync) {
    this.prevSync = prevSync;
    this.cutTime = cutTime;
    this.nextSync = nextSync;
  }
  
  @Override
  public String toString() {
    return prevSync + "," + cutTime + "," + nextSync;
  }
}
