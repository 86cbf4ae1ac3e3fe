// Replacement for the author's absent helper library (com.cm55.serial): encodes an object's fields
// as JSON through Gson. decode throws on empty or bad input and never returns null.
package com.cm55.serial;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

public class Codec<T> {

  private static final Gson GSON = new Gson();
  private final Class<T> clazz;

  Codec(Class<T> clazz) {
    this.clazz = clazz;
  }

  public byte[] encode(T object) {
    return GSON.toJson(object, clazz).getBytes(StandardCharsets.UTF_8);
  }

  public T decode(byte[] data) {
    T value = GSON.fromJson(new String(data, StandardCharsets.UTF_8), clazz);
    if (value == null) throw new IllegalArgumentException("no data");
    return value;
  }
}
