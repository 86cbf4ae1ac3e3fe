/*
 * Draws the warning icon pixel by pixel as a filled triangle with its tip at the top.
 */
package com.cm55.ve.control;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

/**
 * 画面で使うアイコン。
 */
public class Icons {

  /** An orange warning triangle, 12 pixels high. */
  public static final Image WARNING = triangle(12, Color.ORANGE);

  private static Image triangle(int size, Color color) {
    WritableImage image = new WritableImage(size, size);
    for (int y = 0; y < size; y++) {
      // Row y covers pixels whose centres lie within (y+1)/2 of the middle: at size 12, row 0 sets
      // pixels 5 and 6, and row 11 sets all twelve.
      double half = (y + 1) / 2.0;
      for (int x = 0; x < size; x++) {
        if (Math.abs(x + 0.5 - size / 2.0) <= half) image.getPixelWriter().setColor(x, y, color);
      }
    }
    return image;
  }
}
