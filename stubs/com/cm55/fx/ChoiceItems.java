// Replacement for the author's absent helper library (com.cm55.fx): the items of a choice, each
// with a label and a key that identifies it.
package com.cm55.fx;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class ChoiceItems<T> {

  final Function<T, String> label;
  final Function<T, ?> key;
  final List<T> items;

  public ChoiceItems(Function<T, String> label, Function<T, ?> key, Object unused, T[] items) {
    this.label = label;
    this.key = key;
    this.items = Arrays.asList(items);
  }

  /** The item whose key equals the given item's key, or null. */
  T find(T item) {
    if (item == null) return null;
    Object k = key.apply(item);
    return items.stream().filter(i -> Objects.equals(key.apply(i), k)).findFirst().orElse(null);
  }
}
