/*
 * Wraps a millisecond count as a value: equality, hashing and ordering all rest on the long alone,
 * so instances can serve as keys in sorted or hashed collections.
 */
package com.cm55.ve.util;

/**
 * ミリ秒の値。
 */
public class Milliseconds implements Comparable<Milliseconds> {

  public final long value;

  public Milliseconds(long value) {
    this.value = value;
  }

  @Override public int compareTo(Milliseconds that) { return Long.compare(value, that.value); }

  @Override public boolean equals(Object o) { return o instanceof Milliseconds && ((Milliseconds) o).value == value; }

  @Override public int hashCode() { return Long.hashCode(value); }

  @Override public String toString() { return value + "ms"; }
}
