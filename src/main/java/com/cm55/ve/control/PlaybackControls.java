/*
 * Playback control panel: a row with the volume control and the speed control above a play/pause
 * button that toggles the media control's pause state. PanelFactory gets an instance from the
 * provider and builds it with the environment, which also initialises the volume control and
 * creates the speed row.
 */
package com.cm55.ve.control;

import com.cm55.fx.ActionButton;
import com.cm55.fx.BorderRow;
import com.cm55.ve.media.MediaControl;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class PlaybackControls {

  private VBox root;
  
  @Singleton
  public static class PanelFactory {
    
    @Inject private Provider<PlaybackControls> panelProvider;
    
    public PlaybackControls create(AppEnvironment app) {
      PlaybackControls panel = panelProvider.get();
      panel.build(app);
      return panel;
    }
  }
  
  @Inject private Provider<VolumeControl> volumeSliderProvider;
  @Inject private SpeedControl.SpeedControlFactory rowFactory;

  private void build(AppEnvironment app) {
    MediaControl mediaControl = app.mediaControl;
    ActionButton playButton = new ActionButton("play/pause",
      e->{
        mediaControl.togglePause();
    }); 
    
    // The large maximum width lets the VBox stretch the button across the panel.
    playButton.setMaxWidth(2000.0);
    
    VolumeControl volumeSlider = volumeSliderProvider.get();
    volumeSlider.init(app);
    
    root = new VBox(
      new BorderRow(
        null,
        volumeSlider.getView(),
        rowFactory.create(app).getView()
      ).getPane(),
      playButton.getNode()
    );
  }
 
  public Pane getRoot() {
    return root;
  }

}
