// Replacement for the author's absent helper library (com.cm55.fx): a small box that tells the
// user to wait; show returns at once.
package com.cm55.fx;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class WaitDialog {

  private final Stage stage = new Stage(StageStyle.UTILITY);

  public WaitDialog(Node owner, String message, boolean closable) {
    if (owner != null && owner.getScene() != null) stage.initOwner(owner.getScene().getWindow());
    StackPane pane = new StackPane(new Label(message));
    pane.setPadding(new Insets(15));
    stage.setScene(new Scene(pane));
    if (!closable) stage.setOnCloseRequest(e -> e.consume());
  }

  public void show() { stage.show(); }

  public void close() { stage.close(); }
}
