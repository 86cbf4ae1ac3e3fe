/*
 * Panel with the playback slider in the centre and the time labels on its right, each in a titled
 * pane. Instances come from the Guice provider through MediaPanelFactory, which lets the slider
 * and label factories be injected and then builds the panel. The environment's media control must
 * be set first, since both parts subscribe to it.
 */
package com.cm55.ve.control;

import com.cm55.fx.TitledPane;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class PlayPositionPanel {
  
  private BorderPane root;

  @Singleton
  public static class MediaPanelFactory {
    
    @Inject private Provider<PlayPositionPanel> provider;
    
    /**
     * build is private, so a panel obtained from the provider directly has a null region.
     */
    public PlayPositionPanel create(AppEnvironment environ) {
      PlayPositionPanel panel = provider.get();
      panel.build(environ);
      return panel;
    }
  }
  
  private PlaySlider playSlider;
  private TimeLabels timeLabels;
  
  @Inject private PlaySlider.SliderFactory sliderFactory;
  @Inject private TimeLabels.TimeLabelFactory labelFactory;
  
  private void build(AppEnvironment environ) {
    playSlider = sliderFactory.create(environ);
    TitledPane sliderBox = new TitledPane("play position", playSlider.getRegion());
    
    timeLabels = labelFactory.create(environ);
    root = new BorderPane();
    root.setRight(new TitledPane("position", timeLabels.getRegion()));
    
    VBox sliders = new VBox();
    sliders.getChildren().addAll(sliderBox);
    root.setCenter(sliders);
  }
  
  public Region getRegion() {
    return root;
  }
 
}
