/*
 * Represents one cut start tied to a timeline node, with its enabled flag, number, label and
 * length. The start time is always read from the node. The length is stored separately by setTime
 * and mirrored into timeBinding.
 */
package com.cm55.ve.e.cutpoints;

import com.cm55.ve.util.Milliseconds;
import com.cm55.ve.util.MillisProperty;
import com.cm55.ve.util.Seconds;
import com.cm55.ve.util.TimeFormat;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * 切り取りポイント。
 */
public class CutPoint {

  /** 切り取るか否かの情報。 */
  public BooleanProperty enabled = new SimpleBooleanProperty(true);

  /**
   * This is the node whose time defines where this cut starts; the node in turn holds this cut
   * through attachCutPoint.
   */
  public TimelineNode node;

  public CutPoint(TimelineNode node) {
    this.node = node;
  }
  
  // getXxx form methods
  
  /** 位置を得る。 */
  public Seconds getTime() {
    return node.getTime();
  }
  
  public Milliseconds getMilli() {
    // The cast truncates: 12.3456 s becomes 12345 ms.
    return new Milliseconds((long)(node.getTime().value * 1000.0));
  }
  public String getTimeText() {
    return TimeFormat.format((long)(node.getTime().value * 1000.0));
  }
  
  // Binding 
  
  /** timeBindingの値の保持 */
  private final MillisProperty.MillisHolder milliHolder = new MillisProperty.MillisHolder();
  /** カットの長さのバインディング */
  public final MillisProperty timeBinding = new MillisProperty(milliHolder);
  
  /**
   * CutPointsModel.renumberCuts calls this with the distance to the next cut; the holder update is
   * what timeBinding observers see.
   */
  public void setTime(Seconds sec) {
    time = sec;
    milliHolder.set(sec.toMilliseconds().value);
  }
  /** このカットの長さ（ミリ秒）。 */
  public Milliseconds getPositionMilli() {
    // This returns the stored length, not the node position, and it needs setTime to have run
    // first because time starts null.
    return time.toMilliseconds();
  }

  public TimelineNode getNode() {
    return node;
  }
  
  /** カットナンバー。切り取られる部分の番号。 */
  public final SimpleIntegerProperty cutNumber = new SimpleIntegerProperty();

  /** このカットの長さ。 */
  private Seconds time;

  /** ラベル文字列。編集可能。 */
  public final SimpleStringProperty label = new SimpleStringProperty();


}
