/*
 * Immutable cut point: a time in seconds and whether the segment starting there is written.
 */
package com.cm55.ve.cutter;

public class CutMark {
  
  /** マーカーの秒位置 */
  public final double time;
  /** マーカー以降をファイルとして出力するか否か */
  public final boolean shouldWrite;
  
  public CutMark(double time, boolean shouldWrite) {
    this.time = time;
    this.shouldWrite = shouldWrite;
  }
}
