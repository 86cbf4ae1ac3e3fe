// Replacement for the author's absent helper library (com.cm55.fx): a Slider over whole numbers
// that calls back on every user move.
package com.cm55.fx;

import javafx.scene.control.Slider;

public class IntSlider {

  private final Slider slider;
  private boolean setting;

  public IntSlider(int min, int max, int step, Callback<Integer> callback) {
    slider = new Slider(min, max, min);
    slider.setMajorTickUnit(step);
    slider.setMinorTickCount(0);
    slider.setSnapToTicks(true);
    slider.setShowTickLabels(true);
    slider.setBlockIncrement(step);
    slider.valueProperty().addListener((o, ov, nv) -> {
      if (!setting && ov.intValue() != nv.intValue()) callback.callback(nv.intValue());
    });
  }

  public Slider getNode() { return slider; }

  public void setValue(int value) {
    setting = true;
    try { slider.setValue(value); } finally { setting = false; }
  }
}
