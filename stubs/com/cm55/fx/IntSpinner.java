// Replacement for the author's absent helper library (com.cm55.fx): a Spinner of whole numbers.
package com.cm55.fx;

import javafx.scene.control.Spinner;

public class IntSpinner {

  private final Spinner<Integer> spinner;

  public IntSpinner(int min, int max, int initial) {
    this(min, max, initial, null);
  }

  public IntSpinner(int min, int max, int initial, Callback<Integer> callback) {
    spinner = new Spinner<>(min, max, initial);
    spinner.setEditable(true);
    if (callback != null) spinner.valueProperty().addListener((o, ov, nv) -> callback.callback(nv));
  }

  public Spinner<Integer> getNode() { return spinner; }

  public void setValue(int value) { spinner.getValueFactory().setValue(value); }

  public int getValue() {
    try {
      spinner.commitValue();
    } catch (NumberFormatException ex) {
      // Text that is not a number is dropped, and the last value stays.
      spinner.cancelEdit();
    }
    return spinner.getValue();
  }
}
