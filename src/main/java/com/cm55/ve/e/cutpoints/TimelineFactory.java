/*
 * Builds a Timeline from the sync-sample times that CutPointsModel.loadMovie reads from the video
 * track.
 */
package com.cm55.ve.e.cutpoints;

public interface TimelineFactory {
  
  public Timeline createTimeline(double[] syncSampleTimes);
  
}
