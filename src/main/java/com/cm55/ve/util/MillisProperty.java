/*
 * Exposes a millisecond value as a string binding: bind makes any change of the holder invalidate
 * it, and the text is recomputed with TimeFormat.format when it is next read.
 */
package com.cm55.ve.util;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.SimpleLongProperty;

/**
 * ミリ秒値を表示用の時刻文字列として観察できるようにする。
 */
public class MillisProperty extends StringBinding {

  private final MillisHolder holder;

  public MillisProperty(MillisHolder holder) {
    this.holder = holder;
    bind(holder);
  }

  @Override
  protected String computeValue() {
    return TimeFormat.format(holder.get());
  }

  /** The millisecond value behind a MillisProperty. */
  public static class MillisHolder extends SimpleLongProperty {
  }
}
