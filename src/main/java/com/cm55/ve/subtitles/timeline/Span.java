package com.cm55.ve.subtitles.timeline;

/** スロットの範囲を表す。*/
public interface Span {

  /** 開始位置を返す。*/
  double getStart();

  /** 終了位置を返す。*/
  double getEnd();

}
