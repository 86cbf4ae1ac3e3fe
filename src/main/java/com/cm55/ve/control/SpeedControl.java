/*
 * Shows a titled playback-speed slider whose labels are percentages, with a "set" button for
 * editing that list. Moving the slider turns the chosen label into a rate on the shared
 * MediaControl. The button runs SpeedEditor, reloads the labels and saves the SpeedSetting. Only
 * the list is persisted, not the chosen speed, so at startup and after each edit the slider goes
 * back to the "100" entry and the rate to 1.0.
 */
package com.cm55.ve.control;

import com.cm55.fx.LabelSlider;
import com.cm55.fx.BorderRow;
import com.cm55.fx.TitledPane;
import com.cm55.fx.ActionButton;
import com.cm55.ve.control.SpeedSetting.SpeedSettingFactory;
import com.cm55.ve.media.MediaControl;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.geometry.Insets;
import javafx.scene.layout.Region;

public class SpeedControl  {

  @Singleton
  public static class SpeedControlFactory {
    @Inject private Provider<SpeedControl> provider;
    /**
     * Guice injects factory and editor into the new instance before init uses them.
     */
    public SpeedControl create(AppEnvironment environ) {
      SpeedControl localControl = provider.get();
      localControl.init(environ);
      return localControl;
    }
  }

  private TitledPane pane;
  private LabelSlider slider;
  private MediaControl mediaControl;
  private ActionButton setButton;
  
  @Inject private SpeedSettingFactory factory;
  private SpeedSetting setting;

  private void init(AppEnvironment environ) {
    //設定読み込み
    setting = factory.load();

    //メディアコントロール記憶
    mediaControl = environ.mediaControl;

    //スライダー
    slider = new LabelSlider(true).setLabels(setting.getSpeeds())
    .setListener(index -> onIndexChanged(index));
    //スライダーに選択位置設定
    slider.select(setting.indexOfDefault());
    mediaControl.setRate(1.0f);

    //セットボタン
    ActionButton setButton = new ActionButton("set", e->onSetClicked());

    //レイアウト
    pane = new TitledPane("speed",
      new BorderRow(null,
        slider.setPadding(new Insets(0,  10, 0, 0)).getNode(),
        setButton.getNode()
      ).getPane()
    );
  }

  /** セットボタンが押された */
  private void onSetClicked() {
    //ダイアログにてスピード列を編集
    if (!editor.edit(slider.getNode(), setting)) return;
    
    //スライダーの内容を変更
    slider.setLabels(setting.getSpeeds());
    slider.select(setting.indexOfDefault());
    mediaControl.setRate(1.0f);

    //設定保存
    factory.save(setting);
  }
  
  @Inject private SpeedEditor editor;
  
  private void onIndexChanged(int index) {
    String value = slider.getLabel(index);
       // A label of "150" gives a rate of 1.5, and "25" gives 0.25.
       mediaControl.setRate(Float.parseFloat(value) / 100); 
  }


  public Region getView() {
    return pane;
  }
}
