/*
 * Combined position panel in one titled pane. The upper row holds the precise slider and its
 * duration buttons, and the lower row holds the playback slider, the time labels and a help
 * button. Each part comes from its own factory with the same environment. The assignments inside
 * the constructor arguments keep references to the parts that need work after the tree is built:
 * padding, and linking the precise slider's range to the duration buttons.
 */
package com.cm55.ve.control;

import com.cm55.fx.BorderRow;
import com.cm55.fx.ButtonRow;
import com.cm55.fx.TitledPane;
import com.cm55.ve.media.MediaControl;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.geometry.Insets;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class PositionPanel {
  
  @Singleton
  public static class PlayPanelFactory {
    
    @Inject private Provider<PositionPanel> provider;
    
    public PositionPanel create(AppEnvironment environ) {
      PositionPanel panel = provider.get();
      panel.build(environ);
      return panel;
    }
  }
  
  private Pane content;
  
  @Inject private PlaySlider.SliderFactory sliderFactory;
  @Inject private TimeLabels.TimeLabelFactory labelFactory;
  @Inject private PreciseSlider.PreciseSliderFactory preciseSliderFactory;
  @Inject private DurationButtons.DurationButtonsFactory rangeButtonsFactory;
  
  private void build(AppEnvironment environ) {
    MediaControl mediaControl = environ.mediaControl;
    PreciseSlider precisePositionSlider;
    DurationButtons rangeButtons;
    TimeLabels playPositionLabel;
    Pane lowerRow;
    
    content = new TitledPane("play position",
      new VBox(
        // 精密位置処理用のスライダーとボタンを持つノード
        new BorderRow(
          null,
          (precisePositionSlider = preciseSliderFactory.create(environ)).getControl(),
          (rangeButtons = rangeButtonsFactory.create(environ)).getView()).getPane(),
        lowerRow = new BorderRow(
          null,
          sliderFactory.create(environ).getRegion(),
          new ButtonRow(
            (playPositionLabel = labelFactory.create(environ)).getRegion(),
            new HelpButton(environ).getButton())
            .setSpacing(10).build()).getPane()
      )
    );
    
    // These 20-pixel left insets indent the lower row and set the buttons and labels apart from
    // the sliders.
    lowerRow.setPadding(new Insets(0,0,0,20));
    // 正確位置スライダーとボタンとの接続
    precisePositionSlider.bindRangeButtons(rangeButtons);
    rangeButtons.getView().setPadding(new Insets(0,0,0,20));
    playPositionLabel.getRegion().setPadding(new Insets(0,0,0,20));
  }
  
  public Pane getContent() { return content; }
}
