// Replacement for the author's absent helper library (com.cm55.fx): a ScrollPane whose content
// follows the viewport width.
package com.cm55.fx;

import javafx.scene.Node;
import javafx.scene.control.ScrollPane;

public class ScrollBox extends ScrollPane {

  public ScrollBox(Node content) {
    super(content);
    setFitToWidth(true);
  }
}
