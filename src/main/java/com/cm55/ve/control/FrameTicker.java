/*
 * Passes per-frame timestamps from one shared JavaFX AnimationTimer to any number of FrameTicker
 * instances, and each instance relays them to its own listeners. The singleton TickerSource starts
 * the timer when it is constructed and fires each frame's time through a CallbackHub keyed by the
 * static frameChannel. Each FrameTicker subscribes a forwarder to it in its constructor and can
 * pause relaying with setEnabled.
 */
package com.cm55.ve.control;

import com.cm55.fx.Callback;
import com.cm55.fx.CallbackHub;
import com.cm55.fx.Channel;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javafx.animation.AnimationTimer;

public class FrameTicker {

  private static Channel<Long> frameChannel = new Channel<>();
  
  @Singleton
  public static class TickerSource {
    private CallbackHub listeners = new CallbackHub();
    
    public TickerSource() {
      new AnimationTimer() {
        @Override public void handle(long now) {
          listeners.fire(frameChannel, now);
        }
      }.start();
    }
    
    public void addListener(Callback<Long> callback) {
      listeners.listen(frameChannel, callback);
    }

    public void removeListener(Callback<Long> callback) {
      listeners.unsubscribe(frameChannel, callback);
    }
  }
  
  /**
   * Starts true because the constructor subscribes the forwarder at once; setEnabled keeps this
   * flag and that subscription in step.
   */
  private boolean enabled = true;
  
  
  private CallbackHub listeners = new CallbackHub();
  
  private final TickerSource common;
  private final Callback<Long> forwarder;
  
  @Inject
  public FrameTicker(TickerSource common) {
    this.common = common;
    // 有効な間だけ共通タイマーの通知を転送する
    common.addListener(forwarder = new Callback<Long>() {
      @Override
      public void callback(Long value) {
        if (enabled) listeners.fire(frameChannel, value);
      }
    });
  }
  
  /**
   * Disabling drops frames without removing the registered listeners. A disabled ticker leaves the
   * shared timer, so a closed window is not kept by it; enabling joins the timer again.
   */
  public void setEnabled(boolean enable) {
    // Returning on an unchanged value keeps add and remove calls paired, so this class never
    // subscribes the forwarder twice.
    if (enabled == enable) return;
    this.enabled = enable;
    if (enable) common.addListener(forwarder); else common.removeListener(forwarder);
  }
  
  public void addListener(Callback<Long> callback) {
    listeners.listen(frameChannel, callback);
  }
}
