// Replacement for the author's absent helper library (com.cm55.fx): a Region whose one child is
// sized to it.
package com.cm55.fx;

import javafx.scene.Node;

public class RegionWrapper extends ContentPane {

  public RegionWrapper(Node content) {
    super(content);
  }
}
