// Replacement for the author's absent helper library (com.cm55.fx): a CheckBox that can be tied both
// ways to a property.
package com.cm55.fx;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.CheckBox;

public class CheckItem {

  private final CheckBox box;

  public CheckItem(String text) {
    box = new CheckBox(text);
  }

  public CheckItem bind(SimpleBooleanProperty property) {
    box.selectedProperty().bindBidirectional(property);
    return this;
  }

  public CheckBox getNode() { return box; }

  public boolean isSelected() { return box.isSelected(); }

  public void setSelected(boolean value) { box.setSelected(value); }
}
