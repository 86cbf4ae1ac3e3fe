// Replacement for the author's absent helper library (com.cm55.fx): top, centre and bottom in a
// BorderPane; nulls are allowed.
package com.cm55.fx;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

public class Layout {

  private final BorderPane pane = new BorderPane();

  public Layout(Node top, Node center, Node bottom) {
    pane.setTop(top);
    pane.setCenter(center);
    pane.setBottom(bottom);
  }

  public Pane getPane() { return pane; }
}
