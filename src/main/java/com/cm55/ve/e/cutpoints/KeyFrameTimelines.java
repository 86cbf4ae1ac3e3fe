/*
 * Turns an ascending array of key frame times in seconds into a Timeline with one node per time,
 * each able to carry a cut point. The single instance serves as both provider and factory, so
 * every environment gets the same factory.
 */
package com.cm55.ve.e.cutpoints;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.util.Milliseconds;
import com.cm55.ve.util.Seconds;
import com.google.inject.Singleton;

/**
 * キーフレーム（同期サンプル）の時刻からタイムラインを作る。
 */
@Singleton
public class KeyFrameTimelines implements TimelineFactoryProvider, TimelineFactory {

  @Override
  public TimelineFactory createTimelineFactory(AppEnvironment env) {
    // The environment is not used.
    return this;
  }

  /** The times must ascend; each node keeps its exact time in seconds. */
  @Override
  public Timeline createTimeline(double[] syncSampleTimes) {
    TimelineNode[] nodes = new TimelineNode[syncSampleTimes.length];
    for (int i = 0; i < nodes.length; i++) nodes[i] = new KeyFrame(i, syncSampleTimes[i]);
    return new Timeline(nodes);
  }

  static class KeyFrame implements TimelineNode {
    private final int index;
    private final Seconds time;
    private CutPoint cutPoint;

    KeyFrame(int index, double seconds) {
      this.index = index;
      this.time = new Seconds(seconds);
    }

    @Override public Seconds getTime() { return time; }

    /**
     * Truncated to whole milliseconds, so 1.2345 seconds gives 1234.
     */
    @Override public Milliseconds getMilli() { return new Milliseconds((long) (time.value * 1000.0)); }

    @Override public void attachCutPoint(CutPoint point) { cutPoint = point; }

    @Override public CutPoint getCutPoint() { return cutPoint; }

    @Override public int getIndex() { return index; }
  }
}
