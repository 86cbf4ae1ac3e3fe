/*
 * Shows the loaded timeline's key frames as marks on a scrolling track, and rebuilds the marks
 * whenever the model's cut points change. Panels must come from the factory, which calls the
 * private initialize to set the model and build the track. Clicking a mark seeks the model to that
 * key frame's time, and drag seeking comes from DragSeekController.
 */
package com.cm55.ve.cutpoint.track;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.e.cutpoints.CutPointsModel;
import com.cm55.ve.e.cutpoints.Timeline;
import com.cm55.ve.e.cutpoints.TimelineNode;
import com.cm55.ve.timeline.DragSeekController;
import com.cm55.ve.timeline.Scales;
import com.cm55.ve.timeline.TimelineBase;
import com.cm55.ve.timeline.TimelinePane;
import com.cm55.ve.util.TimeSpan;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * ムービーのキーフレームをタイムライン上に示すトラック。キーフレームをクリックすると、そこに切り取り点を
 * 設定し、あるいは解除する。
 */
public class TrackPanel extends TimelinePane {

  @Singleton
  public static class Factory {
    @Inject private Provider<TrackPanel> provider;

    public TrackPanel create(AppEnvironment environ, CutPointsModel model) {
      TrackPanel panel = provider.get();
      panel.initialize(environ, model);
      return panel;
    }
  }

  private CutPointsModel model;

  private void initialize(AppEnvironment environ, CutPointsModel model) {
    this.model = model;
    Track track = new Track(environ);
    super.init(environ, track);
    new DragSeekController<TrackPanel>().attach(this, environ);
    // This listener is what redraws the marks, so a mark's colour follows a cut point being added
    // or removed.
    model.getCutPoints().addChangeListener(e -> track.refresh());
  }

  public Node getNode() {
    return getWrapper();
  }

  /** One mark per key frame in view; a cut point's mark is red. */
  private class Track extends TimelineBase {

    private final List<Node> marks = new ArrayList<>();

    Track(AppEnvironment environ) {
      init(environ);
    }

    @Override
    protected void refresh() {
      getChildren().removeAll(marks);
      marks.clear();
      Timeline timeline = model.getLoadedTimeline();
      TimeSpan span = viewSpan == null ? null : viewSpan.getCurrentSpan();
      // With no loaded timeline or no visible span, the track stays empty.
      if (timeline == null || span == null) return;
      for (TimelineNode node : timeline.nodesBetween(span)) {
        boolean cut = node.getCutPoint() != null;
        // The 6-pixel mark starts 3 pixels left of the frame's x so it is centred there, and sits
        // inset 4 pixels top and bottom below the ruler.
        Rectangle mark = new Rectangle(node.getMilli().value * Scales.PIXELS_PER_MS - 3, dims.getRulerHeight() + 4,
            6, dims.getTrackHeight() - 8);
        mark.setFill(cut ? Color.RED : Color.LIGHTGRAY);
        mark.setStroke(Color.DIMGRAY);
        mark.setOnMouseClicked(e -> model.seekTo(node.getMilli()));
        marks.add(mark);
      }
      getChildren().addAll(marks);
    }
  }
}
