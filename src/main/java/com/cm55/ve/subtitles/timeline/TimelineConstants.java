/*
 * Height of the slot line, shared by slot rectangles and the timeline pane.
 */
package com.cm55.ve.subtitles.timeline;

public interface TimelineConstants {

  /** スロットのラインの高さ */
  public static final int SLOT_HEIGHT = 30;
  
}
