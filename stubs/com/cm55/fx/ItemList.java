// Replacement for the author's absent helper library (com.cm55.fx): an ObservableList with simple
// change callbacks. While suspended the callbacks are muted; resuming fires one change.
package com.cm55.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.collections.ModifiableObservableListBase;

public class ItemList<T> extends ModifiableObservableListBase<T> {

  private final List<T> list = new ArrayList<>();
  private final List<Callback<Object>> changeListeners = new ArrayList<>();
  private final List<Callback<Object>> removeListeners = new ArrayList<>();
  private boolean suspended;
  private boolean changedWhileSuspended;

  @SuppressWarnings("unchecked")
  public ItemList() {
    addListener((ListChangeListener<T>) change -> {
      boolean removed = false;
      while (change.next()) removed |= change.wasRemoved();
      change.reset();
      if (suspended) { changedWhileSuspended = true; return; }
      if (removed) new ArrayList<>(removeListeners).forEach(c -> c.callback(change));
      new ArrayList<>(changeListeners).forEach(c -> c.callback(change));
    });
  }

  @SuppressWarnings("unchecked")
  public void addChangeListener(Callback<?> callback) {
    changeListeners.add((Callback<Object>) callback);
  }

  @SuppressWarnings("unchecked")
  public void addRemoveListener(Callback<?> callback) {
    removeListeners.add((Callback<Object>) callback);
  }

  public void setSuspended(boolean value) {
    if (suspended == value) return;
    suspended = value;
    if (!value && changedWhileSuspended) {
      changedWhileSuspended = false;
      new ArrayList<>(changeListeners).forEach(c -> c.callback(null));
    }
  }

  /** Removes without calling the change callbacks. */
  public T removeQuietly(int index) {
    boolean was = suspended;
    suspended = true;
    try {
      return remove(index);
    } finally {
      suspended = was;
      if (!was) changedWhileSuspended = false;
    }
  }

  @Override public T get(int index) { return list.get(index); }

  @Override public int size() { return list.size(); }

  @Override protected void doAdd(int index, T element) { list.add(index, element); }

  @Override protected T doSet(int index, T element) { return list.set(index, element); }

  @Override protected T doRemove(int index) { return list.remove(index); }
}
