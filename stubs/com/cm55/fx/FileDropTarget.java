// Replacement for the author's absent helper library (com.cm55.fx): accepts files dropped on a
// node. filesDropped gets them all, in a list it may change; by default it hands the first to
// onDrop.
package com.cm55.fx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.input.TransferMode;

public abstract class FileDropTarget {

  public FileDropTarget(Node target) {
    target.setOnDragOver(e -> {
      if (e.getDragboard().hasFiles()) e.acceptTransferModes(TransferMode.COPY);
      e.consume();
    });
    target.setOnDragDropped(e -> {
      boolean ok = e.getDragboard().hasFiles();
      if (ok) filesDropped(new ArrayList<>(e.getDragboard().getFiles()));
      e.setDropCompleted(ok);
      e.consume();
    });
  }

  protected void filesDropped(List<File> files) {
    if (!files.isEmpty()) onDrop(files.get(0));
  }

  protected void onDrop(File file) {
  }
}
