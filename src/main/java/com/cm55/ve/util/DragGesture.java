/*
 * Turns a pane's mouse press, drag and release into callbacks that subclasses override. attachTo
 * replaces the pane's existing handlers and stores the press point. Drag and release report
 * offsets from that point, e.g. a press at (10,20) dragged to (15,18) gives (5,-2).
 */
package com.cm55.ve.util;

import javafx.scene.layout.Pane;

/**
 * ペイン上のドラッグ操作。移動量は押した位置から測る。
 */
public class DragGesture {

  private double pressX, pressY;

  public void attachTo(Pane pane) {
    pane.setOnMousePressed(e -> {
      pressX = e.getX();
      pressY = e.getY();
      onPress(pressX, pressY);
    });
    pane.setOnMouseDragged(e -> onDrag(e.getX() - pressX, e.getY() - pressY));
    pane.setOnMouseReleased(e -> onRelease(e.getX() - pressX, e.getY() - pressY));
  }

  protected void onPress(double x, double y) {}

  protected void onDrag(double dx, double dy) {}

  protected void onRelease(double dx, double dy) {}
}
