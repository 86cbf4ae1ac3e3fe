package com.cm55.ve.e.cutpoints;

import com.cm55.ve.util.Milliseconds;
import com.cm55.ve.util.Seconds;

/**
 * Timelineにおける個々の"時点"を表す。<br>
 */
public interface TimelineNode {

  /**
   * ムービーの開始点からの当該時点の時間（秒）。
   */
  public Seconds getTime();

  /**
   * ムービーの開始点からの当該時点の時間（ミリ秒）。
   */
  public Milliseconds getMilli();

  /**
   * この時点に切り取り点を設定する。
   */
  public void attachCutPoint(CutPoint point);

  /**
   * この時点から切り取り点を取得する。
   */
  public CutPoint getCutPoint();

  /**
   * Timeline全体におけるこのTimelineNodeのインデックス。
   */
  public int getIndex();
  
}
