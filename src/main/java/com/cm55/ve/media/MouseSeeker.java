/*
 * Turns presses on a pane into clicks or drag seeks, with empty onClick and onSeek hooks for
 * subclasses to fill in.
 */
package com.cm55.ve.media;

import com.cm55.ve.control.AppEnvironment;

import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

class MouseSeeker {

  protected AppEnvironment environment;
  protected boolean dragging;
  protected double startX;
  protected long startTime;
  
  MouseSeeker(AppEnvironment environment, Pane pane) {
    this.environment = environment;
    pane.setOnMousePressed(event->onPress(event));
    pane.setOnMouseDragged(event->onDrag(event));
    pane.setOnMouseReleased(event->onRelease(event));
  }
  
  protected void onPress(MouseEvent event) {
    dragging = false; // Might be dragged
    startX = event.getX();
    startTime = environment.mediaControl.getTime();
  }
  
  protected void onRelease(MouseEvent event) {
    // Any drag event since the press cancels the click.
    if (dragging) return; // Wasn't a click, was a drag
    onClick();
  }
  
  protected void onClick() {
    
  }
      
  protected void onDrag(MouseEvent event) {
    dragging = true;
    
    // 20 time units per pixel, and a leftward drag moves forward: start time 10000 with x going
    // from 300 to 250 gives 10000 + 50*20 = 11000.
    long destTime = startTime + (long)((startX - event.getX()) * 20);

    onSeek(destTime);
  }
  
  protected void onSeek(long time) {
    
  }
  
}
