package com.cm55.ve.player.overlay;

import com.cm55.ve.timeline.DragSeekController;

public class DragTool extends DragSeekController<OverlayTool> {

  @Override
  protected void onSeek(double x, double y) {
    listener = new SeekDragListener(pressMediaTime);
  }

  @Override
  protected void onDrag(double moveX, double moveY) {
    // A drag before any seek has created a listener is ignored.
    if (listener == null) return;
    listener.onSeek(moveX, moveY);
  }
  
}
