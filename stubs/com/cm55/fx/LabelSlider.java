// Replacement for the author's absent helper library (com.cm55.fx): a slider over labelled
// indexes; the listener gets the index the user picks.
package com.cm55.fx;

import javafx.geometry.Insets;
import javafx.scene.control.Slider;
import javafx.scene.layout.StackPane;
import javafx.util.StringConverter;

public class LabelSlider {

  private final Slider slider = new Slider();
  private final StackPane pane = new StackPane(slider);
  private String[] labels = new String[0];
  private Callback<Integer> listener;
  private boolean selecting;

  public LabelSlider(boolean showLabels) {
    slider.setMin(0);
    slider.setMajorTickUnit(1);
    slider.setMinorTickCount(0);
    slider.setSnapToTicks(true);
    slider.setShowTickMarks(true);
    slider.setShowTickLabels(showLabels);
    slider.setLabelFormatter(new StringConverter<Double>() {
      @Override public String toString(Double value) {
        int index = (int) Math.round(value);
        return index >= 0 && index < labels.length ? labels[index] : "";
      }
      @Override public Double fromString(String string) { return 0.0; }
    });
    slider.valueProperty().addListener((o, ov, nv) -> {
      int index = (int) Math.round(nv.doubleValue());
      if (selecting || index == (int) Math.round(ov.doubleValue())) return;
      if (listener != null) listener.callback(index);
    });
  }

  public LabelSlider setLabels(String[] labels) {
    this.labels = labels;
    selecting = true;
    try {
      slider.setMax(Math.max(0, labels.length - 1));
    } finally {
      selecting = false;
    }
    return this;
  }

  public LabelSlider setListener(Callback<Integer> listener) {
    this.listener = listener;
    return this;
  }

  public void select(int index) {
    selecting = true;
    try { slider.setValue(index); } finally { selecting = false; }
  }

  public LabelSlider setPadding(Insets insets) {
    pane.setPadding(insets);
    return this;
  }

  public StackPane getNode() { return pane; }

  public String getLabel(int index) { return labels[index]; }
}
