// Replacement for the author's absent helper library (com.cm55.fx): a Label.
package com.cm55.fx;

import javafx.scene.control.Label;

public class TextLabel {

  private final Label label;

  public TextLabel(String text) {
    label = new Label(text);
  }

  public TextLabel withMinWidth(double width) {
    label.setMinWidth(width);
    return this;
  }

  public Label getNode() { return label; }

  public void setText(String text) { label.setText(text); }
}
