// Replacement for the author's absent helper library (com.cm55.fx): nodes in a row, in an HBox.
package com.cm55.fx;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

public class ButtonRow {

  private final HBox box = new HBox(5);

  public ButtonRow(Node... nodes) {
    box.getChildren().addAll(nodes);
    box.setAlignment(Pos.CENTER_LEFT);
  }

  public ButtonRow setSpacing(int value) {
    box.setSpacing(value);
    return this;
  }

  public Region build() { return box; }
}
