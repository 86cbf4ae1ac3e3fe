/*
 * Draws one subtitle slot on the timeline as a rectangle placed by its start time and sized by its
 * duration, both multiplied by the same milliseconds-to-pixel scale. For example, a start of 10000
 * ms, a duration of 2000 ms and a scale of 0.05 give x 500 and width 100. bind must run before the
 * other methods, because it sets the slot, position and rectangle. As a Span, the node reports its
 * pixel start and end.
 */
package com.cm55.ve.subtitles.timeline;

import com.cm55.ve.control.Colors;
import com.cm55.ve.search.TextSlot;
import com.cm55.ve.util.Delayer;
import com.google.inject.Inject;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * タイムライン上のスロット一つを表すノード
 */
public class SlotNode extends Group implements Span {
  
  private double startX;
  private double width;
  private Rectangle rect;
  private TextSlot subSlot;

  @Inject Delayer delayer;
  
  /**
   * スロットを表すノードを構築する。
   * @param subSlot スロットを表す字幕データ
   * @param milliToPixel 時間を座標に変換するスケール
   * @param focused フォーカスがあるかどうか
   */
  SlotNode bind(TextSlot subSlot, double milliToPixel, boolean focused) {
    
    // 字幕データを保持
    this.subSlot = subSlot;
    
    // 開始時間をスケールしてX位置を決める
    startX = this.subSlot.getTimeSpan().getStart() * milliToPixel;
    setLayoutX(startX);
    
    // 持続時間をスケールして幅を決める
    width = this.subSlot.getTimeSpan().getDuration() * milliToPixel;
    
    // スロットの範囲を示す矩形
    double height = TimelineConstants.SLOT_HEIGHT;    
    // The clip keeps the stroke and fill inside the slot's width and line height.
    setClip(new Rectangle(0, 0, width, height));
    addRect(width, height, focused);
    
    return this;
  }
  
  public TextSlot getSubSlot() {
    return subSlot;
  }
  
  private void addRect(double width, double height, boolean focused) {
    this.rect = new Rectangle(0, 0, width, height);
    getChildren().add(rect);
    if (focused) {
      rect.setStroke(Colors.FOCUSED); 
    } else {
      rect.setStroke(Colors.NORMAL);
    }
    unhighlight();
  }
  
  public void highlight() {
    rect.setFill(Color.LIGHTYELLOW);
    // Turns the fill yellow, then back to cyan after a delay of 300 through the injected Delayer.
    delayer.delay(300, () -> unhighlight());
  }
  
  private void unhighlight() {
    rect.setFill(Color.LIGHTCYAN);
  }
  
  @Override
  public double getStart() {
    return startX;
  }

  @Override
  public double getEnd() {
    return startX + width;
  }

}
