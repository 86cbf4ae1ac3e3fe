// Replacement for the author's absent helper library (com.cm55.fx): a slider between two whole
// numbers; the listener gets the new value as a Double on user moves.
package com.cm55.fx;

import javafx.geometry.Orientation;
import javafx.scene.control.Slider;

public class ValueSlider {

  private final Slider slider;
  private Callback<Object> listener;
  private boolean setting;

  public ValueSlider(boolean horizontal, int min, int max) {
    slider = new Slider(min, max, min);
    slider.setOrientation(horizontal ? Orientation.HORIZONTAL : Orientation.VERTICAL);
    slider.valueProperty().addListener((o, ov, nv) -> {
      if (!setting && listener != null) listener.callback(nv.doubleValue());
    });
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public ValueSlider setListener(Callback listener) {
    this.listener = listener;
    return this;
  }

  public Slider getNode() { return slider; }

  public void setValue(int value) {
    setting = true;
    try { slider.setValue(value); } finally { setting = false; }
  }

  public void setWidth(int width) { slider.setPrefWidth(width); }
}
