// Replacement for the author's absent helper library (com.cm55.fx): a one-argument callback.
package com.cm55.fx;

@FunctionalInterface
public interface Callback<T> {
  void callback(T value);
}
