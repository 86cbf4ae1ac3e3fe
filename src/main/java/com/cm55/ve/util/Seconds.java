/*
 * Holds seconds as a double and converts them to Milliseconds by rounding, e.g. 1.2345 gives 1235
 * ms.
 */
package com.cm55.ve.util;

/**
 * 秒の値。
 */
public class Seconds {

  public final double value;

  public Seconds(double value) {
    this.value = value;
  }

  public Milliseconds toMilliseconds() {
    return new Milliseconds(Math.round(value * 1000.0));
  }

  @Override public String toString() { return value + "s"; }
}
