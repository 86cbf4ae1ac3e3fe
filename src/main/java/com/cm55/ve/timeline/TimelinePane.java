/*
 * Hosts a timeline in a clipped, fixed-height pane with a red playhead line at its horizontal
 * center. It keeps the timeline scrolled so the current media time sits under the playhead. Width
 * changes, media loads and media time updates all end in updateRange. That method computes the
 * visible time span, shifts the timeline's layoutX and publishes the span to the holder the
 * timeline is bound to. On each media load a cached waveform is shown if one exists; otherwise the
 * waveform button lets the user extract it in the background.
 */
package com.cm55.ve.timeline;

import com.cm55.fx.ActionButton;
import com.cm55.fx.ContentPane;
import com.cm55.fx.Dialogs;
import com.cm55.fx.TitledPane;
import com.cm55.fx.UnmanagedPane;
import com.cm55.ve.audio.ResampledAudio;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.control.OngoingTracker;
import com.cm55.ve.util.TimeSpan2;
import com.google.inject.Inject;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

/**
 * Pane which contains the timeline.
 *
 */
public class TimelinePane {

  // コンテナPane
  private Pane container;

  // コンテナの子供
  private ObservableList<Node> children;
  // タイムライン範囲
  private Rectangle clip;
  // タイムライン
  protected TimelineBase timeline;
  // 再生位置を示す赤い線
  private Line playhead;

  // タイムライン上の時刻範囲
  private ViewSpanHolder viewSpan = new ViewSpanHolder();

  // パネルとして
  private Pane wrapper;

  private ActionButton waveformButton;

  private AppEnvironment environment;

  TimelineDimensions dims;

  @Inject
  private WaveformCache waveformCache;

  @Inject
  private BusyMessage busyMessage;

  protected void init(AppEnvironment environ, TimelineBase timeline) {
    // dims comes from the timeline, so timeline.init must already have run.
    this.dims = timeline.dims;
    initWithHeight(environ, timeline, dims.getTotalSize());
  }

  public TimelineDimensions getDims() {
    return dims;
  }

  protected void initWithHeight(AppEnvironment environ, TimelineBase timeline, int timelineHeight) {
    this.environment = environ;
    this.timeline = timeline;

    timeline.bindViewSpan(viewSpan);

    container = new Pane();
    UnmanagedPane unmanageChild = new UnmanagedPane(container);

    wrapper = new TitledPane("timeline", new ContentPane(unmanageChild));

    children = container.getChildren();

    // Min, preferred and max are all pinned so the layout keeps the pane at exactly this height.
    container.setMinHeight(timelineHeight);
    container.setPrefHeight(timelineHeight);
    container.setMaxHeight(timelineHeight);
    container.widthProperty().addListener((ChangeListener<Number>)(observable, oldValue, newValue)-> onWidthChanged());

    // The clip's width starts at 0 and follows the container width in onWidthChanged, hiding
    // timeline parts outside the pane.
    clip = new Rectangle(0, 0, 0, timelineHeight);
    container.setClip(clip);

    waveformButton = new ActionButton("waveform", event->loadWaveform());

    playhead = new Line(0, 0, 0, timelineHeight);
    playhead.setStroke(Color.RED);

    children.addAll(timeline, waveformButton.getNode(), playhead);

    environ.mediaControl.addLoadListener(event->{
      // Clears the previous media's waveform first; the button stays enabled only when no cached
      // waveform was found.
      timeline.getWaveform().setWaveform((ResampledAudio)null);
      boolean gotCached = loadCachedWaveform();
      waveformButton.setEnabled(!gotCached);
      setMediaLength(event.length);
    });

    environ.mediaControl.addTimeListener(time -> updateRange(false));
  }

  public ViewSpanHolder getViewSpan() {
    return viewSpan;
  }

  private void loadWaveform() {
    OngoingTracker ongoingTracker = environment.ongoingTracker;
    // Stops when another ongoing task can't be cancelled.
    if (!ongoingTracker.cancelOngoing()) {
      return;
    }
    if (environment.mediaControl.getFile() == null) {
      Dialogs.showError(timeline, "no media\nメディアがありません");
      return;
    }

    ongoingTracker.begin(busyMessage);
    waveformButton.setEnabled(false);

    waveformCache.loadAsync(environment.mediaControl.getFile(), environment.waveformFileFactory, waveformButton.getNode(), wavBytes->{

      // Null means no waveform was obtained, so the button is re-enabled for another try. end is
      // reached on every outcome, matching begin.
      if (wavBytes == null) {
        waveformButton.setEnabled(true);
      } else {
        waveformButton.setEnabled(false);
        timeline.getWaveform().setWaveform(wavBytes);
      }
      ongoingTracker.end(busyMessage);
    });
  }

  private boolean loadCachedWaveform() {
    ResampledAudio wavBytes = waveformCache.loadBlocking(environment.mediaControl.getFile(), environment.waveformFileFactory);
    if (wavBytes != null) {
      timeline.getWaveform().setWaveform(wavBytes);
      return true;
    }
    return false;
  }

  public double getPlayheadX() {
    return playhead.getStartX();
  }

  private void onWidthChanged() {
    // Ignored while updateRange is running, since it sets updating for its whole body.
    if (updating) return;
    double width = container.getWidth();

    clip.setWidth(width);

    playhead.setStartX(width/2);
    playhead.setEndX(width/2);

    updateRange(false);
  }

  private long mediaLength;

  private void setMediaLength(long length) {
    this.mediaLength = length;

    updateRange(true);
  }

  boolean updating = false;

  private void updateRange(boolean resetMediaTime) {
    if (timeline == null) return;

    updating = true;
    try {
      double currentMarkX = playhead.getStartX();
      long mediaTime = 0;
      // resetMediaTime lays the span out from time 0, as after a new media load.
      if (!resetMediaTime) mediaTime = environment.mediaControl.getTime();
      // Example: width 800, playhead at x 400, media time 60000 ms gives 60000 - 400*20 = 52000 to
      // 60000 + 400*20 = 68000, then clamped to 0 and the media length.
      long rangeStart = (long)(mediaTime - currentMarkX * Scales.MS_PER_PIXEL);
      long rangeEnd = (long)(mediaTime + (container.getWidth() - currentMarkX) * Scales.MS_PER_PIXEL);
      rangeStart = Math.max(rangeStart, 0);
      rangeEnd = Math.min(rangeEnd, mediaLength);
      TimeSpan2 timeSpan;
      try {
        timeSpan = TimeSpan2.ofRange(rangeStart, rangeEnd);
      } catch (RuntimeException ex) {
        // When ofRange rejects the range, prints the inputs to standard error before rethrowing.
        System.err.println(currentMarkX+","+mediaTime+","+rangeStart+","+rangeEnd);
        throw ex;
      }
      // Shifts the timeline so the pixel for mediaTime lies under the playhead: 400 - 60000*0.05 =
      // -2600, which puts timeline x 3000 at pane x 400.
      double timelinePos = currentMarkX - mediaTime * Scales.PIXELS_PER_MS;
      timeline.setLayoutX(timelinePos);
      viewSpan.setSpan(timeSpan);

    } finally {updating = false;}
  }

  public Pane getContainer() {
    return container;
  }

  public Pane getWrapper() {
    return wrapper;
  }
}
