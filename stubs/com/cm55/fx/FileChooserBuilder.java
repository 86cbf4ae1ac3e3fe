// Replacement for the author's absent helper library (com.cm55.fx): a FileChooser with chained
// setters; null on cancel.
package com.cm55.fx;

import java.io.File;

import javafx.scene.Node;
import javafx.stage.FileChooser;
import javafx.stage.Window;

public class FileChooserBuilder {

  private final FileChooser chooser = new FileChooser();

  public FileChooserBuilder setTitle(String title) {
    chooser.setTitle(title);
    return this;
  }

  public FileChooserBuilder setInitialDirectory(File dir) {
    if (dir != null && dir.isDirectory()) chooser.setInitialDirectory(dir);
    return this;
  }

  public FileChooserBuilder setInitialDirectory(String dir) {
    return setInitialDirectory(dir == null ? null : new File(dir));
  }

  public FileChooserBuilder setInitialFileName(String name) {
    chooser.setInitialFileName(name);
    return this;
  }

  /** "txt" filters "*.txt". */
  public FileChooserBuilder setExtensions(String... extensions) {
    for (String ext : extensions) {
      chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(ext, "*." + ext));
    }
    return this;
  }

  private static Window window(Node owner) {
    return owner == null || owner.getScene() == null ? null : owner.getScene().getWindow();
  }

  public File showOpenDialog(Node owner) { return chooser.showOpenDialog(window(owner)); }

  public File showSaveDialog(Node owner) { return chooser.showSaveDialog(window(owner)); }
}
