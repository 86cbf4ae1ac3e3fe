/*
 * Draws the time ruler as one tick group per whole second of the visible span. Groups for seconds
 * that stay visible are kept, and those that leave are removed. Each span notification rebuilds
 * the map of shown ticks. Every tenth second gets a thicker line and a time label centered under
 * the tick.
 */
package com.cm55.ve.timeline;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.util.TimeFormat;
import com.cm55.ve.util.TimeSpan;

import java.util.HashMap;
import java.util.Map;

import javafx.collections.ObservableList;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

/**
 * Ruler
 *
 */
public class TimeRuler extends Group {

  private static final int MILLIS_PER_SECOND = 1000;
  // 目盛り間隔
  private static final int LABEL_INTERVAL = 10000;

  private final ObservableList<Node> childNodes = getChildren();
  private TimelineDimensions dims;

  public TimeRuler(AppEnvironment environ) {
    this.environment = environ;
    this.dims = environ.timeline;
  }

  public void bindViewSpan(ViewSpanHolder viewSpan) {
    // Reads the holder's current span rather than the notified value, so it gets null while the
    // holder is suspended.
    viewSpan.addListener((TimeSpan timeSpan)->updateTicks(viewSpan.getCurrentSpan()));
  }

  // 標線情報
  private Map<Long, Group> shownTicks = new HashMap<>();
  private AppEnvironment environment;


  private void updateTicks(TimeSpan timeSpan) {
    if (timeSpan == null) return;
    // 開始秒
    long spanStart = (timeSpan.getStart()/1000)*1000;
    // 終了時刻
    long spanEnd = timeSpan.getEnd();

    // 既存の情報
    final Map<Long, Group> oldShowing = shownTicks;

    // 次回用
    shownTicks = new HashMap<>();
    // Start rounds down to a whole second: a span of 12345 to 15000 ms gives ticks at 12000,
    // 13000, 14000 and 15000.
    for (long milli=spanStart; milli<=spanEnd; milli+=MILLIS_PER_SECOND) {
      Group node = oldShowing.remove(milli);
      if (node == null) {
        node = createTick(milli);
        childNodes.add(node);
      }
      shownTicks.put(milli, node);
    }
    // Groups left in the old map were not reused by the loop, so they lie outside the new span.
    for (Node node: oldShowing.values()) childNodes.remove(node);
  }

  private Group createTick(long milli) {
    Group node = new Group();
    // 0.05 is pixels per millisecond, so 10000 ms lands at x = 500.
    double x = milli * 0.05;
    Line line = new Line(x, 0, x, dims.getRulerHeight());
    line.setStroke(Color.BLACK);
    node.getChildren().add(line);

    if (milli % LABEL_INTERVAL == 0) {
      line.setStroke(Color.BLACK);
      line.setStrokeWidth(2);

      Text text = new Text(x, dims.getRulerHeight()+2, TimeFormat.secondsToTime((int)milli/1000));
      text.setTextOrigin(VPos.TOP);
      text.setFont(Font.font(environment.fontFamily(), 12));
      node.getChildren().add(text);

      // The width is measured after the font is set, so shifting left by half of it centers the
      // label on the tick.
      double width = text.getLayoutBounds().getWidth();
      text.setX(x - width/2);
    }
    return node;
  }
}
