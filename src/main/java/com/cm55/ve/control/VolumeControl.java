/*
 * Shows a titled volume slider from 0 to 100 that drives the shared MediaControl and persists its
 * value as an IntSetting. init builds the slider and pane, then restores the saved volume onto
 * both the slider and the player.
 */
package com.cm55.ve.control;

import com.cm55.fx.Callback;
import com.cm55.fx.TitledPane;
import com.cm55.fx.ValueSlider;
import com.cm55.ve.control.IntSetting.IntSettingProvider;
import com.cm55.ve.media.MediaControl;
import com.google.inject.Inject;

import javafx.scene.layout.Region;

public class VolumeControl  {
  
  public VolumeControl() {
  }
  
  private TitledPane pane;
  private ValueSlider slider;
  @Inject private IntSettingProvider volumeSettingProvider;

  /**
   * Must run before setWidth or getView, since slider and pane are null until then.
   */
  public void init(AppEnvironment environment) {
    MediaControl mediaControl = environment.mediaControl;

    slider = new ValueSlider(true, 0, 100).setListener(new Callback<Double>() {
      @Override
      public void callback(Double value) {
        // The fractional slider value is truncated, so 42.7 is saved and applied as 42.
        int intValue = value.intValue();
        //設定保存
        volumeSettingProvider.save(new IntSetting(intValue));
        //音量を変更
        mediaControl.setVolume(intValue);
      }
    });
    pane = new TitledPane("volume", slider.getNode());

    //音量を設定
                 
    IntSetting intSetting = volumeSettingProvider.load();
    // Applies the stored value to both the slider and the player, so playback starts at the saved
    // volume.
    slider.setValue(intSetting.value);
    mediaControl.setVolume(intSetting.value);
  }

  public void setWidth(int width) {
    slider.setWidth(width);
  }

  public Region getView() {
    return pane;
  }


}
