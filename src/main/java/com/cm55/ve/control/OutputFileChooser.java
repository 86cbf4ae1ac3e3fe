/*
 * Row for choosing an output file: an overwrite toggle button beside a text field that shows the
 * chosen path, wrapped in a titled pane. The button's look follows setOverwrite, which bindTo
 * drives from a boolean property; the caller supplies the click action.
 */
package com.cm55.ve.control;

import com.cm55.fx.ActionButton;
import com.cm55.fx.BorderRow;
import com.cm55.fx.Callback;
import com.cm55.fx.TextFieldBox;
import com.cm55.fx.TitledPane;

import java.io.File;

import javafx.beans.property.BooleanProperty;
import javafx.scene.layout.Pane;

/** ファイル指定 */
public class OutputFileChooser {

  private TextFieldBox pathField = new TextFieldBox("");
  private TitledPane saveRow;
  private File file;
  private ActionButton overwriteButton;

  public OutputFileChooser() {
    // Weight 2 lets the path field take the spare width of the row.
    pathField.setGrowWeight(2);
    overwriteButton = new ActionButton("overwrite");
    setOverwrite(false);
    saveRow = new TitledPane("file to save",new BorderRow(overwriteButton.getNode(), pathField.getNode(), null).getPane());
  }
  
  public OutputFileChooser setAction(Callback<ActionButton> action) {
    overwriteButton.setAction( action);
    return this;
  }
  
  public OutputFileChooser bindTo(BooleanProperty p) {
    // Only later changes are followed; the property's value at binding time is not applied.
    p.addListener((ob,o,n)->{
      setOverwrite(n);
    });
    return this;
  }
  
  public void setOverwrite(boolean value) {
    if (value) {
      // Selection and the option colour change together so the button shows the mode.
      overwriteButton.setColor(Colors.OPTION);
      overwriteButton.setSelected(true);
    } else {
      overwriteButton.resetColor();
      overwriteButton.setSelected(false);
    }
  }
  
  public void setFile(File file) {
    this.file = file;
    // A null file clears the text but leaves the previous tooltip in place.
    if (file == null) {
      pathField.setText("");
      return;
    }
    String path = file.getAbsolutePath();
    pathField.setText(path);
    pathField.setTooltip(path);
  }
  
  public File getFile() {
    return file;
  }
  
  public Pane getPane() { return saveRow; }

}
