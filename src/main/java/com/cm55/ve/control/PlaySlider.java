/*
 * Slider that tracks and controls the playback position. Its value is media time divided by the
 * scale, so one unit is a second for media up to two minutes and a minute for longer media.
 * Loading media resets the range and tick spacing, time updates move the thumb unless the user is
 * dragging, and any value change seeks the media. A busy flag stops updates made by this code from
 * seeking back.
 */
package com.cm55.ve.control;

import com.cm55.fx.RegionWrapper;
import com.cm55.ve.media.MediaControl;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Slider;
import javafx.scene.layout.Region;

/**
 * 再生中の位置を示すTrackBar。
 * <p>
 * 動的にTrackBarのサイズが変化するようになっている。
 */
public class PlaySlider {

  private Slider slider;
  
  private RegionWrapper wrapper;
  
  private boolean busy = false;
  private boolean userChanging = false;
  
  /**
   * Starts with the scale for two hours, which stays in use until the first load.
   */
  private SliderScale scale = scaleFor(7200000);
  
  public static class SliderScale {
    public static final long MINUTE_MILLIS = 60000;
    public final double scale; // 長さ denominator/ミリ秒
    public final double majorTickUnit;
    public final Double minorTickCount;

    public SliderScale(double scale, double majorTickUnit, Double minorTickCount) {
      this.scale = scale;
      this.majorTickUnit = majorTickUnit;
      this.minorTickCount = minorTickCount;
    }
  }
  
  @Singleton
  public static class SliderFactory {
    
    @Inject private Provider<PlaySlider> provider;
    
    public PlaySlider create(AppEnvironment environ) {
      PlaySlider slider = provider.get();
      slider.build(environ);
      return slider;
    }
    
  }
  
  public void build(AppEnvironment environ) {
    MediaControl mediaControl = environ.mediaControl;
    slider = new Slider() {
      // Overridden to do nothing so clicking the slider does not take keyboard focus.
      @Override public void requestFocus() {
      }
    };

    // スライダーの長さを変えさせる
    mediaControl.addLoadListener(info->{
      scale = scaleFor(info.length);
      configureTicks();
      // Example: a 90-minute file of 5,400,000 ms gets a maximum of 5,400,000 / 60,000 = 90, with
      // a major tick every 10 minutes.
      runGuarded(()-> slider.setMax(info.length / scale.scale));
      wrapper.requestLayout();
    });
    
    mediaControl.addTimeListener(time->{
      // While the user drags, playback time does not move the thumb under the pointer.
      if (userChanging) return;
      double newValue = time / scale.scale;

      // Example: with a maximum of 90, a step must exceed 90 × 0.0005 = 0.045 units, about 2.7
      // seconds, to be shown.
      double max = slider.getMax();
      double curValue = slider.getValue();

      // 動く距離が小さすぎるときは動かさない！
      if (Math.abs(newValue - curValue) / max > 0.0005) {
        runGuarded(()->slider.setValue(newValue)); 
      }
    });
    
    slider.valueChangingProperty().addListener(new ChangeListener<Boolean>() {
      @Override public void changed(ObservableValue<? extends Boolean> observableValue,
        Boolean wasChanging, Boolean changing) {
        // This flag is read by the time listener to hold off updates during a drag.
        userChanging = changing;
      }
    });
    
    slider.valueProperty().addListener((ChangeListener<Number>) (ov, oldValue, newValue)->{
      double value = newValue.doubleValue() * scale.scale;
      // Turns the value back into milliseconds and rounds it. User drags and clicks seek, while
      // changes made inside the guard by the listeners above are skipped.
      runGuarded(()-> mediaControl.seek(Math.round(value)));
    });
    wrapper = new RegionWrapper(slider);
  }
  
  private void configureTicks() {
    slider.setShowTickLabels(true);
    slider.setShowTickMarks(true);
    slider.setMajorTickUnit(scale.majorTickUnit);
  }
  
  private void runGuarded(Runnable run) {
    // A call made while another guarded action runs is dropped, not queued.
    if (busy) return;
    busy = true;
    try {
      run.run();
    } finally {
      busy = false;
    }
  }
  
  public Region getRegion() {
    return wrapper;
  }
  
  public static final long MINUTE_MILLIS = 60000;
  public static final long SECOND_MILLIS = 1000;

  /**
   * Bounds are inclusive: exactly 120,000 ms uses seconds with ticks every 10, and exactly
   * 1,800,000 ms uses minutes with a tick every minute.
   */
  public SliderScale scaleFor(long length) {
    // 二分以内
    if (length <= 2 * 60 * 1000) return new SliderScale(1.0 * SECOND_MILLIS, 10, null);
    // 30分以内なら1分単位
    if (length <= 30 * 60 * 1000) return new SliderScale(MINUTE_MILLIS, 1, null);
    // それ以外なら10分単位
    return new SliderScale(MINUTE_MILLIS, 10, 1.0);
  }

}
