/*
 * Holds the height in pixels of the cut-point row on the output map.
 */
package com.cm55.ve.cutpoint.timeline;

public interface TimelineMetrics {
  
  /** ボックスの高さ */
  int boxHeight = 30; 
}
