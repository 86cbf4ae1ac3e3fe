// Replacement for the author's absent helper library (com.cm55.fx): a ToggleButton; the callback
// gets the new state, and bind ties it both ways to a property.
package com.cm55.fx;

import javafx.beans.property.BooleanProperty;
import javafx.scene.control.ToggleButton;

public class ToggleItem {

  private final ToggleButton toggle;

  public ToggleItem(String text) {
    this(text, null);
  }

  public ToggleItem(String text, Callback<Boolean> callback) {
    toggle = new ToggleButton(text);
    if (callback != null) toggle.selectedProperty().addListener((o, ov, nv) -> callback.callback(nv));
  }

  public ToggleButton getNode() { return toggle; }

  public ToggleItem setEnabled(boolean value) {
    toggle.setDisable(!value);
    return this;
  }

  public ToggleItem bind(BooleanProperty property) {
    toggle.selectedProperty().bindBidirectional(property);
    return this;
  }

  public boolean isSelected() { return toggle.isSelected(); }
}
