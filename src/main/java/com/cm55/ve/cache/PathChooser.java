/*
 * Row showing a stored file path, with a button that changes it through a file dialog. The
 * serializer passed in must load an object that implements PathHolder, or the cast throws. The
 * loaded holder is kept, updated with the chosen file and saved back, and the label then shows the
 * new absolute path.
 */
package com.cm55.ve.cache;

import java.io.File;

import com.cm55.fx.ActionButton;
import com.cm55.fx.BorderRow;
import com.cm55.fx.FileChooserBuilder;

import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

public class PathChooser {

  private BorderRow pane;
  private Label label;
  private PathHolder pathHolder;
  private Serializer serializer;
  
  public PathChooser(Serializer<?> serializer) {
    this.serializer = serializer;
    
    pane = new BorderRow(
      null,
      label = new Label(""),
      new ActionButton("change path",ev->choosePath()).getNode()
    );
    pathHolder = (PathHolder)serializer.load();
    label.setText(pathHolder.getPath().getPathOptional().orElse(""));
  }
  
  @SuppressWarnings("unchecked")
  private void choosePath() {
    FileChooserBuilder fileChooser = new FileChooserBuilder();
    File already = pathHolder.getPath().getFile();
    // Opens the dialog in the folder of the current file when that file can still be resolved.
    if (already != null) fileChooser.setInitialDirectory(already.getParentFile());
    File result = fileChooser.showOpenDialog(label);
    // Cancelling the dialog keeps both the stored path and the label.
    if (result == null) return;
    pathHolder.getPath().setFile(result);
    serializer.save(pathHolder);
    label.setText(result.getAbsolutePath());
  }

  public Pane getPane() {
    return pane.getPane();
  }
  
}
