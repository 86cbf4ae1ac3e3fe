// Replacement for the author's absent helper library (com.cm55.fx): a Button whose click calls back
// with the button itself.
package com.cm55.fx;

import javafx.scene.control.Button;
import javafx.scene.paint.Paint;

public class ActionButton {

  private final Button button;
  private Callback<ActionButton> action;
  private String baseStyle = "";

  public ActionButton(String text) {
    this(text, null);
  }

  public ActionButton(String text, Callback<ActionButton> action) {
    button = new Button(text);
    this.action = action;
    button.setOnAction(e -> {
      if (this.action != null) this.action.callback(this);
    });
  }

  public Button getNode() { return button; }

  public ActionButton setEnabled(boolean value) {
    button.setDisable(!value);
    return this;
  }

  public ActionButton setAction(Callback<ActionButton> action) {
    this.action = action;
    return this;
  }

  public void setText(String text) { button.setText(text); }

  /** The colour is painted as the button's background. */
  public void setColor(Paint paint) {
    button.setStyle(baseStyle + "-fx-background-color: " + paint.toString().replace("0x", "#") + ";");
  }

  public void resetColor() { button.setStyle(baseStyle); }

  /** A selected button is drawn with a thick border. */
  public void setSelected(boolean value) {
    baseStyle = value ? "-fx-border-color: black; -fx-border-width: 2;" : "";
    button.setStyle(baseStyle);
  }

  public ActionButton prefWidth(double width) {
    button.setPrefWidth(width);
    return this;
  }

  public void setMaxWidth(double width) { button.setMaxWidth(width); }

  public void setVisible(boolean value) { button.setVisible(value); }

  /** A node has one parent, so each button shows the image in a view of its own. */
  public void setGraphic(javafx.scene.image.Image image) {
    button.setGraphic(new javafx.scene.image.ImageView(image));
  }

  public void clearGraphic() {
    button.setGraphic(null);
  }
}
