/*
 * Two stacked labels show the playback position and the media length, formatted by TimeFormat in a
 * 12-point font of the environment's font family. Loading media resets the position to zero and
 * shows the new length, and each time update rewrites the position.
 */
package com.cm55.ve.control;

import com.cm55.fx.RegionWrapper;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.util.TimeFormat;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

public class TimeLabels {
  
  private RegionWrapper wrapper;
  private VBox box;
  private Label positionLabel;
  private Label durationLabel;
  
  @Singleton
  public static class TimeLabelFactory {

    @Inject private Provider<TimeLabels> provider;

    public TimeLabels create(AppEnvironment environ) {
      TimeLabels label = provider.get();
      label.build(environ);
      return label;
    }
  }
  
  private void build(AppEnvironment environ) {
    Font font = Font.font(environ.fontFamily(), 12.0);
    // The placeholder text stays until the first load or time update.
    positionLabel = new Label("----:--:--.---");
    positionLabel.setFont(font);
    
    durationLabel = new Label("----:--:--.---");
    durationLabel.setFont(font);
    
    box = new VBox();
    box.getChildren().addAll(positionLabel, durationLabel);

    MediaControl mediaControl = environ.mediaControl;
    mediaControl.addLoadListener(info-> {
      positionLabel.setText(TimeFormat.format(0));
      this.duration=info.length;
      durationLabel.setText(TimeFormat.format(duration));
      // The layout is requested again because the new length text may change the labels' width.
      wrapper.requestLayout();
    });
    
    mediaControl.addTimeListener(time->
      positionLabel.setText(TimeFormat.format(time))
    );
    
    wrapper = new RegionWrapper(box);
  }

  public Region getRegion() {
    return wrapper;
  }

  private long duration;
}
