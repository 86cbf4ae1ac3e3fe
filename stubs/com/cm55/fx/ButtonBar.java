// Replacement for the author's absent helper library (com.cm55.fx): nodes stacked in a VBox.
package com.cm55.fx;

import javafx.scene.Node;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class ButtonBar {

  private final VBox box = new VBox(5);

  public ButtonBar(Node... nodes) {
    box.getChildren().addAll(nodes);
    box.setFillWidth(true);
  }

  public ButtonBar spacing(int value) {
    box.setSpacing(value);
    return this;
  }

  public void setPrefWidth(double width) { box.setPrefWidth(width); }

  public Region build() { return box; }
}
