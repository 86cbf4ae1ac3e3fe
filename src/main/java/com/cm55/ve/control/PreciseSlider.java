/*
 * Fine seek slider centred on zero, whose value is an offset in seconds from the playback position
 * within the duration chosen on the linked buttons. During a drag the offset applies to the media
 * time when the drag began. A single click applies it to the current time, and the thumb springs
 * back to zero 100 ms later. bindRangeButtons must run after build to set the range.
 */
package com.cm55.ve.control;

import com.cm55.ve.media.MediaControl;
import com.cm55.ve.util.Delayer;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Control;
import javafx.scene.control.Slider;

/** 変化率を強調するスライダー */
public class PreciseSlider {

  private Slider slider;
  private boolean updating;

  private Long dragStartTime = null;

  @Inject private Delayer delayer;
  
  @Singleton
  public static class PreciseSliderFactory {
   
    @Inject private Provider<PreciseSlider> provider;
    
    public PreciseSlider create(AppEnvironment app) {
      PreciseSlider slider = provider.get();
      slider.build(app);
      return slider;
    }
  }
  
  public void build(AppEnvironment app) {
    MediaControl mediaControl = app.mediaControl;
    slider = new Slider() {
      @Override
      public void requestFocus() {
      }
    };

    slider.setMajorTickUnit(10);
    slider.setShowTickLabels(true);
    slider.setShowTickMarks(true);

    slider.valueChangingProperty().addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(ObservableValue<? extends Boolean> observableValue, Boolean wasChanging, Boolean changing) {
        // Drag start records the media time so every value during the drag seeks from the same
        // origin; drag end returns the thumb to zero without seeking.
        if (!wasChanging && changing) {
          dragStartTime = mediaControl.getTime();
        } else if (wasChanging && !changing) {
          dragStartTime = null;
          runGuarded(() -> slider.setValue(0));
        }
      }
    });

    slider.valueProperty().addListener((ChangeListener<Number>) (ov, oldValue, newValue) -> {
      // Values set by this code while the guard is held never seek.
      if (updating) return;
      // The value is in seconds, so this holds milliseconds: an offset of 2.5 seeks 2,500 ms away.
      double secs = newValue.doubleValue() * 1000;
      if (dragStartTime != null) {
        mediaControl.seek(dragStartTime + Math.round(secs));
      } else {
        mediaControl.seek(mediaControl.getTime() + Math.round(secs));
        // The delayed reset goes through the guard, so returning to zero does not seek again.
        delayer.delay(100, ()-> { runGuarded(() -> slider.setValue(0)); });
      }
    });
  }

  public void bindRangeButtons(DurationButtons rangeButtons) {
    this.rangeButtons = rangeButtons;
    refreshRange();
    rangeButtons.setChangeListener(()
      -> runGuarded(() -> refreshRange()));
  }

  private DurationButtons rangeButtons;
  
  private void refreshRange() {
    double secs = rangeButtons.getDurationSecs();
    // Example: a 20-second duration gives a range of -10 to +10 seconds.
    slider.setMin(-secs / 2);
    slider.setMax(+secs / 2);
    slider.setValue(0);
  }
  
  private void runGuarded(Runnable run) {
    if (updating) return;
    updating = true;
    try {
      run.run();
    } finally {
      updating = false;
    }
  }
  
  public Control getControl() {
    return slider;
  }

}
