/*
 * Sizes and places an ImageView inside an area so the image keeps its height-to-width ratio,
 * centred along the side that has room left over.
 */
package com.cm55.ve.media;

import javafx.scene.image.ImageView;

public class ImageFitter {

  final public ImageView view;
  private float aspect;
  
  public ImageFitter(ImageView view) {
    this.view = view;
    this.aspect = .4f;
  }

  public void setAspect(float aspect) {
    this.aspect = aspect;
  }
  
  public void fit(double areaWidth, double areaHeight, double PADDING) {
    areaWidth -= PADDING * 2;
    areaHeight -= PADDING * 2;

    // Example: a 1000x300 area, padding 0 and aspect 0.5 give 500, which is too tall, so the view
    // becomes 600x300 at x 200.
    double fitHeight = aspect * areaWidth;
    if (fitHeight > areaHeight) {
      // Height is limiting factor
      view.setFitHeight(areaHeight); 
      double fitWidth = areaHeight / aspect;
      view.setFitWidth(fitWidth);
      view.setX(PADDING + (areaWidth - fitWidth) / 2);
      view.setY(PADDING);
    } else {
      view.setFitWidth(areaWidth);
      view.setFitHeight(fitHeight);
      view.setY(PADDING + (areaHeight - fitHeight) / 2);
      view.setX(PADDING);
    }
  }
  
  
}
