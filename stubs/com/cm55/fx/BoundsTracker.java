// Replacement for the author's absent helper library (com.cm55.fx): remembers a window's last
// bounds while it is not maximised.
package com.cm55.fx;

import javafx.geometry.Rectangle2D;
import javafx.scene.control.Dialog;
import javafx.stage.Stage;
import javafx.stage.Window;

public class BoundsTracker {

  private final Window window;
  private final Stage stage;
  private Rectangle2D bounds;

  public BoundsTracker(Stage stage) {
    this.window = stage;
    this.stage = stage;
    track();
  }

  public BoundsTracker(Dialog<?> dialog) {
    this.window = dialog.getDialogPane().getScene().getWindow();
    this.stage = window instanceof Stage ? (Stage) window : null;
    track();
  }

  private void track() {
    update();
    window.xProperty().addListener((o, ov, nv) -> update());
    window.yProperty().addListener((o, ov, nv) -> update());
    window.widthProperty().addListener((o, ov, nv) -> update());
    window.heightProperty().addListener((o, ov, nv) -> update());
  }

  private void update() {
    if (stage != null && stage.isMaximized()) return;
    if (Double.isNaN(window.getWidth()) || Double.isNaN(window.getX())) return;
    bounds = new Rectangle2D(window.getX(), window.getY(), window.getWidth(), window.getHeight());
  }

  public Rectangle2D getBounds() {
    update();
    return bounds;
  }
}
