/*
 * Holds a window's position, size and maximized flag, and applies them to a stage or dialog. Width
 * and height stay 0 until setBounds or a subclass sets them, and until then both apply methods do
 * nothing.
 */
package com.cm55.ve.cache;

import javafx.geometry.Rectangle2D;
import javafx.scene.control.Dialog;
import javafx.stage.Stage;

/**
 * 保存されるウインドウの位置とサイズ。サイズが一度も設定されていなければ何もしない。
 */
public class Window2 {

  protected double x, y, width, height;
  protected boolean maximized;

  public Window2() {}

  /**
   * Subclasses call this after setting a default size: the window is centred on the screen and
   * fitted to it.
   */
  protected void initialize() {
    // Centres the box: on a screen 1920 pixels wide, a width of 800 gives x = 560. The result then
    // passes through ScreenBounds.fitToScreen.
    Rectangle2D r = ScreenBounds.fitToScreen(new Rectangle2D(
        (ScreenBounds.screenWidth - width) / 2, (ScreenBounds.screenHeight - height) / 2, width, height));
    setBounds(r);
  }

  public void applyToStage(Stage stage) {
    if (width <= 0 || height <= 0) return;
    Rectangle2D r = ScreenBounds.fitToScreen(new Rectangle2D(x, y, width, height));
    stage.setX(r.getMinX());
    stage.setY(r.getMinY());
    stage.setWidth(r.getWidth());
    stage.setHeight(r.getHeight());
    stage.setMaximized(maximized);
  }

  public void applyToDialog(Dialog<?> dialog) {
    // Dialogs take only position and size; the maximized flag is not applied to them.
    if (width <= 0 || height <= 0) return;
    Rectangle2D r = ScreenBounds.fitToScreen(new Rectangle2D(x, y, width, height));
    dialog.setX(r.getMinX());
    dialog.setY(r.getMinY());
    dialog.setWidth(r.getWidth());
    dialog.setHeight(r.getHeight());
  }

  public void setMaximized(boolean maximized) {
    this.maximized = maximized;
  }

  public void setBounds(Rectangle2D bounds) {
    // Null leaves the stored bounds unchanged.
    if (bounds == null) return;
    x = bounds.getMinX();
    y = bounds.getMinY();
    width = bounds.getWidth();
    height = bounds.getHeight();
  }
}
