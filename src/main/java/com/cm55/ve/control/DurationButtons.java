/*
 * Shows a duration slider with a "set" button and reports the chosen duration in seconds. A
 * persisted DurationSetting supplies the labels and the selected index. Moving the slider stores
 * and saves the new index. The button opens DurationEditor to replace the label list, then reloads
 * the slider and saves. Both paths then run the optional change listener, so the owner can reread
 * getDurationSecs.
 */
package com.cm55.ve.control;

import com.cm55.fx.ActionButton;
import com.cm55.fx.LabelSlider;
import com.cm55.fx.BorderRow;
import com.cm55.ve.control.DurationSetting.DurationSettingFactory;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.geometry.Insets;
import javafx.scene.layout.Region;

public class DurationButtons  {

  /** ファクトリ */
  @Singleton
  public static class DurationButtonsFactory {
    @Inject private Provider<DurationButtons> provider;
    /**
     * The provider performs Guice member injection, so factory and editor are set before init
     * reads them, and each call yields a separate instance.
     */
    public DurationButtons create(AppEnvironment environ) {
      DurationButtons durationButtons = provider.get();
      durationButtons.init(environ);
      return durationButtons;
    }
  }

  private BorderRow pane;
  private LabelSlider slider;
  @Inject private DurationSettingFactory factory;
  private DurationSetting setting;
  private Runnable changeListener;

  private void init(AppEnvironment environ) {
    //設定読み込み
    setting = factory.load();

    //スライダー
    slider = new LabelSlider(true).setLabels(setting.getDurationLabels())
    .setListener(index -> onIndexChanged(index));
    //スライダーに選択位置設定
    slider.select(setting.getSelection());

    //レイアウト
    pane = new BorderRow(null, 
      slider.setPadding(new Insets(0, 10, 0, 0)).getNode()
      , new ActionButton("set", e->onSetClicked()).getNode()
    );
  }

  public void setChangeListener(Runnable changeListener) {
    this.changeListener = changeListener;
  }

  public int getDurationSecs() {
    int value = setting.getSelectedSecs();
    return value;
  }

  /** セットボタンが押された */
  private void onSetClicked() {
    //ダイアログにてラベル列を編集
    if (!editor.edit(pane.getPane(), setting)) return;

    //スライダーの内容を変更
    slider.setLabels(setting.getDurationLabels());
    //スライダーに選択位置設定
    slider.select(setting.getSelection());

    //設定保存
    factory.save(setting);
    // Runs after the save, so a listener that reads getDurationSecs sees the new list. The earlier
    // getDurationLabels call re-ran the check and clamped the selection, turning an index of 4
    // into 1 when the list became "10s,20s".
    if (changeListener != null) changeListener.run();
  }

  private void onIndexChanged(int index) {
    //値更新
    setting.setSelection(index);
    //設定保存
    factory.save(setting);
    if (changeListener != null) changeListener.run();
  }

  public Region getView() {
    return pane.getPane();
  }

  @Inject private DurationEditor editor;

}
