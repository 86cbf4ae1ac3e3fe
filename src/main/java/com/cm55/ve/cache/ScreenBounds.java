/*
 * Clamps a rectangle so it lies on the primary screen, using that screen's visual size read once
 * when the class loads.
 */
package com.cm55.ve.cache;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

/**
 * プライマリスクリーンに合うように矩形を調整。
 */
public class ScreenBounds {

  public static final double screenWidth;
  public static final double screenHeight;
  
  static {
    Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
    screenWidth = bounds.getWidth();
    screenHeight = bounds.getHeight();
  }
  
  /**
   * Pushes the origin to at least 0 and keeps the size between 100 and the screen size, then moves
   * the origin back so the far edge fits. On a 1920×1080 screen, (1800, -50, 300, 50) gets y 0 and
   * height 100, and x becomes 1920 − 300 = 1620.
   */
  public static Rectangle2D fitToScreen(Rectangle2D rect) {
    double x = rect.getMinX();
    double y = rect.getMinY();
    double width = rect.getWidth();
    double height = rect.getHeight();
    x = Math.max(x, 0);
    y = Math.max(y, 0);
    width = Math.max(width, MIN_WIDTH);
    width = Math.min(width, screenWidth);
    height = Math.max(height, MIN_HEIGHT);
    height = Math.min(height, screenHeight);
    if (screenWidth < x + width) x = screenWidth - width;
    if (screenHeight < y + height) y = screenHeight - height;
    return new Rectangle2D(x, y, width, height);
  }
  
  private static final int MIN_WIDTH = 100;
  private static final int MIN_HEIGHT = 100;
}
