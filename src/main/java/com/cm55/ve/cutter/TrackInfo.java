/*
 * Wraps one mp4parser track and converts between seconds and sample indices. Sample start times
 * are summed from sample durations divided by the timescale and cached on first use. These times
 * give the timing of sync samples and map cut times to indices. The constructor computes sync
 * times only when the track lists sync samples, and that is what makes the track a video
 * candidate.
 */
package com.cm55.ve.cutter;

import com.googlecode.mp4parser.authoring.Track;

import java.io.IOException;
import java.util.Arrays;

public class TrackInfo {

  Track track;
  
  /** 同期タイミングの時刻(秒m時間はトラック別) */
  double []syncTimes;
  
  /** サンプルの開始時刻一覧 */
  double [] samplePositions;
  
  double duration;
  
  public TrackInfo(Track track) {
    this.track = track;
    // getDuration is in timescale units, so 900000 at timescale 90000 gives 10.0 seconds.
    duration = (double)track.getDuration() / (double)track.getTrackMetaData().getTimescale();
    
    long []syncSamples = track.getSyncSamples();
    // An empty or absent sync list leaves syncTimes null, so hasSyncSamples returns false and
    // getSyncRange cannot be used on this track.
    if (syncSamples == null || syncSamples.length == 0) syncSamples = null;
    else {
      computeSyncTimes(syncSamples);
    }
  }
  
  public void close() {
    try {
      track.close();
    } catch(IOException ex) {ex.printStackTrace();}
  }
  
  public double getDuration() {return duration;}
  
  
  private void computeSyncTimes(long [] syncSamples) {
    syncTimes = new double[syncSamples.length];
    // Sync sample numbers are 1-based, and binarySearch needs them ascending, so 0-based sample i
    // is looked up as i+1. Example: syncSamples {1, 31} with samples of 1/30 s give syncTimes
    // {0.0, 1.0}.
    long currentSample = 0;
    
    double [] s = computeSamplePositions();

    for (int i = 0; i < s.length; i++) {
      
      // 同期サンプルのサンプルインデックスは、サンプル位置インデックスに対して１インクリメントしたもの
      int x = Arrays.binarySearch(syncSamples, currentSample + 1);
      
      // 見つかったら、時刻を登録
      if (x >= 0) syncTimes[x] = s[i];
      
      currentSample++;
    }
  }
  
  
  /**
   * @return 同期タイミングの時刻(秒m時間はトラック別)
   */
  public double [] getSyncTimes() { return syncTimes; }
  
  public boolean hasSyncSamples() {
    return syncTimes != null;
  }
  
  /**
   * Returns the last sync time at or before cutHere and the first one after it. The previous time
   * is 0 before the first sync. Example: with sync times {0, 2, 4}, cut 3 gives 2,3,4, and cut 5
   * gives 4,5,4 because no later sync exists.
   */
  public SyncPoints getSyncRange(double cutHere) {
    
    double prevTime = 0;
    for (double timeOfSyncSample: syncTimes) {
      if (timeOfSyncSample > cutHere) {
        return new SyncPoints(prevTime, cutHere, timeOfSyncSample);
      }
      prevTime = timeOfSyncSample;
    }
    return new SyncPoints(prevTime, cutHere, syncTimes[syncTimes.length-1]);
  }
  
  /**
   * Each time maps to the index of the last sample starting at or before it, because later matches
   * overwrite earlier ones. Example: samples at 0, 0.5 and 1.0 with time 0.7 give index 1. A time
   * before 0 stays at index 0.
   */
  public int [] findIndices(double [] times) {
    // この時刻を、トラックに応じたインデックスに変換して返す
    int [] indices = new int[times.length];
    
    // 各インデックスのトラック時間
    double [] s = computeSamplePositions();

    int index = 0;
    for (double currentTime: s) {
      for (int i = 0; i < times.length; i++) {
        if (currentTime <= times[i]) indices[i] = index;
      }
      index++;
    }
    return indices;
  }
  

  private double [] computeSamplePositions() {
    // Computed once and shared by computeSyncTimes and findIndices.
    if (samplePositions != null) return samplePositions;
    
    long []sampleDurations = track.getSampleDurations();
    samplePositions = new double[sampleDurations.length];
    double currentTime = 0;
    double timeScale = track.getTrackMetaData().getTimescale();
    for (int i = 0; i < sampleDurations.length; i++) {
      samplePositions[i] = currentTime;
      // Example: durations {3000, 3000} at timescale 90000 give positions {0, 0.0333…}.
      currentTime += (double)sampleDurations[i] / (double)timeScale;
    }
    return samplePositions;
  }
}
