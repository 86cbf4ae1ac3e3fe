/*
 * Receives a percentage, 50 and then 100 from ConcatFileWriter.
 */
package com.cm55.ve.media.concat;

/**
 * 結合の進捗を受け取る。
 */
public interface ConcatProgress {
  void onProgress(int percent);
}
