// Replacement for the author's absent helper library (com.cm55.fx): runs compute() on a worker
// thread under a small busy box, then calls a hook on the FX thread. It starts by itself, just
// after construction.
package com.cm55.fx;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public abstract class BackgroundTask {

  public BackgroundTask(Node owner, String message) {
    Platform.runLater(() -> start(owner, message));
  }

  private void start(Node owner, String message) {
    Stage box = new Stage(StageStyle.UTILITY);
    if (owner != null && owner.getScene() != null) box.initOwner(owner.getScene().getWindow());
    HBox content = new HBox(10, new ProgressIndicator(), new Label(message));
    content.setPadding(new Insets(15));
    box.setScene(new Scene(content));
    box.setOnCloseRequest(e -> e.consume());
    Task<Void> task = new Task<Void>() {
      @Override protected Void call() throws Exception {
        compute();
        return null;
      }
    };
    task.setOnSucceeded(e -> { box.close(); onSucceeded(); });
    task.setOnFailed(e -> {
      box.close();
      Throwable t = task.getException();
      onFailed(t instanceof Exception ? (Exception) t : new RuntimeException(t));
    });
    task.setOnCancelled(e -> { box.close(); onCancelled(); });
    box.show();
    Thread thread = new Thread(task, "BackgroundTask");
    thread.setDaemon(true);
    thread.start();
  }

  protected abstract void compute() throws Exception;

  protected void onSucceeded() {}

  protected void onFailed(Exception ex) {}

  protected void onCancelled() {}
}
