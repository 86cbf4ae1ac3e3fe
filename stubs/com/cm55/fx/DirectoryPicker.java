// Replacement for the author's absent helper library (com.cm55.fx): a DirectoryChooser; null on
// cancel.
package com.cm55.fx;

import java.io.File;

import javafx.scene.Node;
import javafx.stage.DirectoryChooser;

public class DirectoryPicker {

  private final DirectoryChooser chooser = new DirectoryChooser();

  public DirectoryPicker setInitialDirectory(File dir) {
    if (dir != null && dir.isDirectory()) chooser.setInitialDirectory(dir);
    return this;
  }

  public File show(Node owner) {
    return chooser.showDialog(owner == null || owner.getScene() == null ? null : owner.getScene().getWindow());
  }
}
