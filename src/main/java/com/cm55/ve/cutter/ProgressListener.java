/*
 * Receives the end time in seconds of each processed segment; returning false stops the cutting.
 */
package com.cm55.ve.cutter;

public interface ProgressListener {
  
  boolean onProgress(double progress);
}
