/*
 * Draws one cut point as a clickable box on the output map. The group is placed at the cut point's
 * millisecond position times the scale, and the box width is getPositionMilli times the same
 * scale. For example, 60000 ms at 0.01 pixels per millisecond gives x = 600. The fill shows
 * whether the cut point is enabled, and a label is centred and clipped to the box. Clicking the
 * box or the label flashes it light yellow, restores the fill after 300 ms and runs the callback.
 */
package com.cm55.ve.cutpoint.timeline;

import com.cm55.ve.control.Colors;
import com.cm55.ve.e.cutpoints.CutPoint;
import com.cm55.ve.util.Delayer;
import com.google.inject.Inject;

import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

public class CutPointBox extends Group {

  private CutPoint cutPoint;
  private Rectangle box;
  private Runnable onClick;
  
  /**
   * Called once on a freshly provided instance. The injected delayer must already be set, because
   * the click handlers use it.
   */
  CutPointBox setup(CutPoint cutPoint, double milliToPixel, String label, Runnable clickToRun) {

    this.onClick = clickToRun;

    this.cutPoint = cutPoint;
    
    double x = cutPoint.getMilli().value * milliToPixel;
    
    setLayoutX(x);
    
    double boxWidth = cutPoint.getPositionMilli().value * milliToPixel;
    double boxHeight = TimelineMetrics.boxHeight;
    // The clip keeps a label wider than the box from spilling over neighbouring boxes.
    setClip(new Rectangle(0,0,boxWidth,boxHeight));
    drawBox(boxWidth, boxHeight);
    if (label != null) drawLabel(boxWidth, boxHeight, label);
    return this;
  }

  private void drawBox(double boxWidth, double boxHeight) {
    this.box = new Rectangle(0,0,boxWidth,boxHeight); 
    getChildren().add(box);
    this.box.setStroke(Colors.BORDER);
    updateFill();
    this.box.setOnMouseClicked(event->{
      box.setFill(Color.LIGHTYELLOW);
      // updateFill rereads enabled when the delay ends, so a change to enabled made by the click
      // shows after the flash.
      delayer.delay(300, ()->updateFill());
      onClick.run();
    });
  }
  
  private void updateFill() {
    if (cutPoint.enabled.get()) box.setFill(Colors.ENABLED); else box.setFill(Color.TRANSPARENT);
  }
  
  private void drawLabel(double boxWidth, double boxHeight, String text) {
    Text t = new Text(text);
    getChildren().add(t);
    t.setTextOrigin(VPos.TOP);
    
    // Measured after the text is created, so the centring uses the actual rendered size.
    double textWidth = t.getLayoutBounds().getWidth();
    double textHeight = t.getBoundsInLocal().getHeight();

    // When the text is wider than the box the offset goes negative, and the clip trims both ends
    // evenly.
    t.setLayoutX((boxWidth-textWidth)/2);
    t.setLayoutY((boxHeight-textHeight)/2);
    t.setOnMouseClicked(event->{
      box.setFill(Color.LIGHTYELLOW);
      delayer.delay(300, ()->updateFill());
      onClick.run();
    });
  }
  
  @Inject Delayer delayer;
}
