/*
 * Panel with the precise slider in the centre and the duration buttons that set its range on the
 * right, each in a titled pane. The factory gets an instance from the provider and builds it with
 * the environment.
 */
package com.cm55.ve.control;

import com.cm55.fx.TitledPane;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/** 精密位置を示すスライダーを表示する */
public class PrecisePositionPanel {

  private BorderPane root;

  @Singleton
  public static class PreciseSliderPanelFactory {
    
    @Inject private Provider<PrecisePositionPanel> provider;
    
    public PrecisePositionPanel create(AppEnvironment environ) {
      PrecisePositionPanel panel = provider.get();
      panel.build(environ);
      return panel;
    }
  }
  
  private PreciseSlider preciseSlider;
  private DurationButtons rangeButtons;
  
  @Inject private PreciseSlider.PreciseSliderFactory preciseSliderFactory;
  @Inject private DurationButtons.DurationButtonsFactory rangeButtonsFactory;
  
  private void build(AppEnvironment environ) {
    // 精密位置表示TrackBar
    preciseSlider = preciseSliderFactory.create(environ);
    TitledPane sliderBox = new TitledPane("precise position", preciseSlider.getControl());
    
    // 範囲変更ボタン
    rangeButtons = rangeButtonsFactory.create(environ);
    
    // Both parts must exist before binding, because it reads the buttons' current duration at once
    // and then listens for changes.
    preciseSlider.bindRangeButtons(rangeButtons);

    root = new BorderPane();
    root.setRight(new TitledPane("precise range", rangeButtons.getView()));
    
    VBox sliders = new VBox();
    sliders.getChildren().addAll(sliderBox);
    root.setCenter(sliders);
  }
  
  public Region getRegion() {
    return root;
  }

}
