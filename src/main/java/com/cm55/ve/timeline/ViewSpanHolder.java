/*
 * Holds the visible time span and fires it to registered callbacks on one channel. While
 * suspended, setSpan only stores the latest span and getCurrentSpan returns null. Resuming adopts
 * any stored span and publishes once.
 */
package com.cm55.ve.timeline;

import com.cm55.fx.Callback;
import com.cm55.fx.CallbackHub;
import com.cm55.fx.Channel;
import com.cm55.ve.util.TimeSpan;
import com.cm55.ve.util.TimeSpan2;

/**
 * 表示範囲情報を保持し、変更をリスナーに通知する。
 *
 */
public class ViewSpanHolder {

  // リスナーに使うrunner
  private CallbackHub listeners = new CallbackHub();

  private Channel<TimeSpan> spanChannel = new Channel<>();

  private TimeSpan2 currentSpan;

  private boolean suspended;

  private TimeSpan2 deferredSpan;

  /**
   * 表示範囲を設定する。
   * 保留中の場合、保留が解除されるまで通知しない。
   * @param timeSpan タイムライン上の時間範囲
   */
  public void setSpan(TimeSpan2 timeSpan) {
    if (suspended) {
      deferredSpan = timeSpan;
      return;
    }
    currentSpan = timeSpan;
    publish();
  }

  public void setSuspended(boolean value) {
    if (suspended == value) return;
    suspended = value;
    // Suspending drops any span stored during an earlier suspension.
    if (suspended) {deferredSpan = null; return;}
    if (deferredSpan != null) {
      currentSpan = deferredSpan;
      deferredSpan = null;
    }
    // Publishes even when nothing was deferred, so listeners see the span again once resumed.
    publish();
  }

  public TimeSpan getCurrentSpan() {
    if (suspended) return null;
    return currentSpan;
  }

  /**
   * Register listener. It will be informed by setSpan().
   */
  public void addListener(Callback<TimeSpan> callback) {
    listeners.listen(spanChannel, callback);
  }

  public void removeListener(Callback<TimeSpan> callback) {
    listeners.unsubscribe(spanChannel, callback);
  }

  public void publish() {
    // currentSpan is null until a span has been set while not suspended, or adopted on resume.
    listeners.fire(spanChannel, currentSpan);
  }
}
