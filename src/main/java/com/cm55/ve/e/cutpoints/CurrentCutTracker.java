/*
 * Follows media playback time and reports which cut the playhead is in. The factory gets an
 * implementation from the injector and calls init before returning it. init subscribes to both
 * media time changes and cut list changes. Both handlers search the ascending cut list for the
 * last cut starting at or before the current time. The resulting index and cut are then published
 * to listeners on the JavaFX application thread.
 */
package com.cm55.ve.e.cutpoints;

import com.cm55.fx.Callback;
import com.cm55.fx.CallbackHub;
import com.cm55.fx.Channel;
import com.cm55.fx.ItemList;
import com.cm55.ve.media.MediaControl;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.application.Platform;

public interface CurrentCutTracker {

  public static class CurrentCutChange {
    public final int index;
    public final CutPoint cutPoint;

    public CurrentCutChange(int index, CutPoint cutPoint) {
      this.index = index;
      this.cutPoint = cutPoint;
    }

    @Override
    public String toString() {
      // Only the index is shown; the cut point is left out of the text.
      return "" + index;
    }
  }

  public void addChangeListener(Callback<CurrentCutChange> listener);

  @Singleton
  public static class CurrentCutTrackerFactory {
    @Inject
    private Provider<CurrentCutTrackerImpl> provider;

    /**
     * init runs here, so callers never receive a tracker that is not yet wired to the media time
     * and the cut list.
     */
    public CurrentCutTracker create(MediaControl mediaControl, CutPointsModel cutPointsModel) {
      CurrentCutTrackerImpl impl = provider.get();
      impl.init(mediaControl, cutPointsModel);
      return impl;
    }
  }
  
  public class CurrentCutTrackerImpl implements CurrentCutTracker {
    /**
     * This is a constant true, so the early returns guarded by it in both handlers are never
     * taken.
     */
    private static final boolean trackingEnabled = true;

    private CallbackHub changeSupport = new CallbackHub();

    private Channel<CurrentCutChange> changeListeners = new Channel<>();

    private MediaControl mediaControl;

    private ItemList<CutPoint> cutPoints;

    /**
     * -1 means no cut has been found yet; isInCurrentCut treats it as outside every cut, so the
     * first time event always searches.
     */
    private int currentIndex = -1;

    public void init(MediaControl mediaControl, CutPointsModel cutPointsModel) {
      this.mediaControl = mediaControl;
      this.cutPoints = cutPointsModel.getCutPoints();
      mediaControl.addTimeListener(time->onTimeChanged(time.longValue()));
      cutPoints.addChangeListener(change->onCutPointsChanged());
    }

    public void addChangeListener(Callback<CurrentCutChange> listener) {
      changeSupport.listen(changeListeners, listener);
    }

    /**
     * Unlike onTimeChanged, there is no same-cut shortcut, so listeners are notified after every
     * list edit even when the index is unchanged; when no cut starts at or before the time, the
     * old index is kept.
     */
    private void onCutPointsChanged() {
      if (!trackingEnabled)
        return;
      int index = findCutIndex(mediaControl.getTime());
      if (index < 0)
        return;
      currentIndex = index;
      notifyCurrentCut();
    }

    private void onTimeChanged(long millis) {
      if (!trackingEnabled)
        return;
      // Fast path that skips the search while playback stays within the span of the cut already
      // reported.
      if (isInCurrentCut(millis))
        return;
      int index = findCutIndex(millis);
      if (index < 0)
        return;
      currentIndex = index;
      notifyCurrentCut();
    }

    /**
     * Spans are half-open, and the last cut runs to the end. Example: with cuts at 0, 5000 and
     * 9000 ms and currentIndex 1, 7000 gives true, while 9000 and 4000 give false.
     */
    private boolean isInCurrentCut(long millis) {
      if (currentIndex < 0)
        return false;

      CutPoint selected = cutPoints.get(currentIndex);
      if (millis < selected.getMilli().value)
        return false;
      if (currentIndex == (cutPoints.size() - 1))
        return true;
      CutPoint next = cutPoints.get(currentIndex + 1);
      return (next.getMilli().value > millis);
    }

    /**
     * Scans from the end and relies on ascending order. Example: with cuts at 0, 5000 and 9000 ms,
     * 6000 gives 1. It gives -1 for an empty list or a time before the first cut.
     */
    private int findCutIndex(long millis) {
      for (int i = cutPoints.size() - 1; i >= 0; i--) {
        if (cutPoints.get(i).getMilli().value <= millis)
          return i;
      }
      return -1;
    }

    /**
     * The change is built before runLater, so the delivered index and cut match this event even if
     * currentIndex moves before the callback runs.
     */
    private void notifyCurrentCut() {
      CurrentCutChange change = new CurrentCutChange(currentIndex, cutPoints.get(currentIndex));
      Platform.runLater(() -> changeSupport.fire(changeListeners, change));
    }
  }

}
