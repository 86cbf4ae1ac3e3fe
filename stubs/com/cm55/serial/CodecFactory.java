// Replacement for the author's absent helper library (com.cm55.serial): makes codecs that hand on
// to Gson.
package com.cm55.serial;

public class CodecFactory {

  public <T> Codec<T> create(Class<T> clazz) {
    return new Codec<>(clazz);
  }
}
