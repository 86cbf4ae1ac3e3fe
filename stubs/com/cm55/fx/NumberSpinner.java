// Replacement for the author's absent helper library (com.cm55.fx): a Spinner of decimal numbers.
package com.cm55.fx;

import javafx.scene.Node;
import javafx.scene.control.Spinner;

public class NumberSpinner {

  private final Spinner<Double> spinner;

  public NumberSpinner(double min, double max, double step, double initial) {
    spinner = new Spinner<>(min, max, initial, step);
    spinner.setEditable(true);
  }

  public Node getView() { return spinner; }

  public void setValue(double value) { spinner.getValueFactory().setValue(value); }

  public double getValue() {
    spinner.commitValue();
    return spinner.getValue();
  }
}
