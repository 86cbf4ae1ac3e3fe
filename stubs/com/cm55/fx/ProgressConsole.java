// Replacement for the author's absent helper library (com.cm55.fx): a window with a message, the
// growing output of a task and a Cancel button.
package com.cm55.fx;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

public class ProgressConsole {

  private final Stage stage = new Stage();
  private final TextArea area = new TextArea();
  private Runnable onCancel;

  public ProgressConsole(Node owner, String message) {
    if (owner != null && owner.getScene() != null) stage.initOwner(owner.getScene().getWindow());
    stage.setTitle(message);
    area.setEditable(false);
    Button cancel = new Button("Cancel");
    cancel.setOnAction(e -> { if (onCancel != null) onCancel.run(); });
    BorderPane pane = new BorderPane(area, new Label(message), null, cancel, null);
    pane.setPadding(new Insets(5));
    BorderPane.setMargin(cancel, new Insets(5, 0, 0, 0));
    stage.setScene(new Scene(pane));
    stage.setOnCloseRequest(e -> { e.consume(); if (onCancel != null) onCancel.run(); });
  }

  public void setOnCancel(Runnable onCancel) { this.onCancel = onCancel; }

  public void appendLine(String line) { area.appendText(line + "\n"); }

  public void close() { stage.close(); }

  public Stage getStage() { return stage; }

  public void show() { stage.show(); }
}
