// Replacement for the author's absent helper library (com.cm55.fx): a Region whose one child fills
// it.
package com.cm55.fx;

import javafx.scene.Node;
import javafx.scene.layout.Region;

public class ContentPane extends Region {

  private final Node content;

  public ContentPane(Node content) {
    this.content = content;
    getChildren().add(content);
  }

  @Override
  protected void layoutChildren() {
    content.resizeRelocate(0, 0, getWidth(), getHeight());
  }

  @Override
  protected double computePrefWidth(double height) { return content.prefWidth(height); }

  @Override
  protected double computePrefHeight(double width) { return content.prefHeight(width); }

  @Override
  protected double computeMinHeight(double width) { return content.minHeight(width); }
}
