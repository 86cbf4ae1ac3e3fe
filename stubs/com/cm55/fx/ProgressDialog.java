// Replacement for the author's absent helper library (com.cm55.fx): a window with a message, a
// progress bar from 0 to max and a Cancel button.
package com.cm55.fx;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class ProgressDialog {

  private final Stage stage = new Stage();
  private final ProgressBar bar = new ProgressBar(0);
  private final double max;
  private Runnable onCancel;

  public ProgressDialog(Node owner, String message, double max) {
    this.max = max;
    if (owner != null && owner.getScene() != null) stage.initOwner(owner.getScene().getWindow());
    stage.setTitle(message);
    Button cancel = new Button("Cancel");
    cancel.setOnAction(e -> { if (onCancel != null) onCancel.run(); });
    bar.setPrefWidth(300);
    VBox box = new VBox(8, new Label(message), bar, cancel);
    box.setPadding(new Insets(10));
    stage.setScene(new Scene(box));
    stage.setOnCloseRequest(e -> { e.consume(); if (onCancel != null) onCancel.run(); });
  }

  /** A box with the message only, for a task run through execute. */
  public ProgressDialog(Node owner, String message, boolean modal) {
    this(owner, message, 0.0);
    if (modal) stage.initModality(javafx.stage.Modality.APPLICATION_MODAL);
    bar.setProgress(-1);
  }

  /** Work run off the FX thread. */
  public interface Task<T> {
    T call() throws Exception;
  }

  /** Runs the task on a worker thread while the box shows, and returns its result. */
  public <T> T execute(Task<T> task) {
    java.util.concurrent.atomic.AtomicReference<Object> result = new java.util.concurrent.atomic.AtomicReference<>();
    Thread thread = new Thread(() -> {
      try {
        result.set(task.call());
      } catch (Exception ex) {
        result.set(ex);
      }
      javafx.application.Platform.runLater(() -> javafx.application.Platform.exitNestedEventLoop(this, null));
    }, "ProgressDialog");
    thread.setDaemon(true);
    stage.show();
    thread.start();
    javafx.application.Platform.enterNestedEventLoop(this);
    stage.close();
    if (result.get() instanceof Exception) throw new RuntimeException((Exception) result.get());
    @SuppressWarnings("unchecked")
    T value = (T) result.get();
    return value;
  }

  public void show() { stage.show(); }

  public void setProgress(double value) { bar.setProgress(max > 0 ? value / max : 0); }

  public void close() { stage.close(); }

  public void setOnCancel(Runnable onCancel) { this.onCancel = onCancel; }
}
