// Replacement for the author's absent helper library (com.cm55.fx): holds a pane whose own size
// does not drive the parent's layout; the pane is given the holder's width.
package com.cm55.fx;

import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

public class UnmanagedPane extends Region {

  private final Pane pane;

  public UnmanagedPane(Pane pane) {
    this.pane = pane;
    getChildren().add(pane);
    setMinWidth(0);
  }

  @Override
  protected void layoutChildren() {
    pane.resizeRelocate(0, 0, getWidth(), pane.prefHeight(getWidth()));
  }

  @Override
  protected double computePrefWidth(double height) { return 0; }

  @Override
  protected double computeMinWidth(double height) { return 0; }

  @Override
  protected double computePrefHeight(double width) { return pane.prefHeight(width); }

  @Override
  protected double computeMinHeight(double width) { return pane.minHeight(width); }
}
