// Replacement for the author's absent helper library (com.cm55.fx): a read-only text field for a
// path, growing with its row.
package com.cm55.fx;

import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class TextFieldBox {

  private final TextField field;

  public TextFieldBox(String text) {
    field = new TextField(text);
    field.setEditable(false);
  }

  public void setGrowWeight(int weight) {
    HBox.setHgrow(field, weight > 0 ? Priority.ALWAYS : Priority.NEVER);
    field.setMaxWidth(weight > 0 ? Double.MAX_VALUE : field.getPrefWidth());
  }

  public TextField getNode() { return field; }

  public void setText(String text) { field.setText(text); }

  public void setTooltip(String text) { field.setTooltip(new Tooltip(text)); }
}
