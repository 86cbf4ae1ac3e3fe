// Replacement for the author's absent helper library (com.cm55.fx): left, centre and right in a
// BorderPane, the centre growing; nulls are allowed.
package com.cm55.fx;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

public class BorderRow {

  private final BorderPane pane = new BorderPane();

  public BorderRow(Node left, Node center, Node right) {
    pane.setLeft(left);
    pane.setCenter(center);
    pane.setRight(right);
    for (Node n : new Node[] { left, center, right }) {
      if (n != null) BorderPane.setAlignment(n, Pos.CENTER_LEFT);
    }
  }

  public Pane getPane() { return pane; }
}
