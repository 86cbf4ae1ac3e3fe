// Replacement for the author's absent helper library (com.cm55.fx): listeners per channel, called
// at once in registration order on the caller's thread.
package com.cm55.fx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallbackHub {

  private final Map<Channel<?>, List<Callback<?>>> map = new HashMap<>();

  public <T> void listen(Channel<T> channel, Callback<T> callback) {
    map.computeIfAbsent(channel, c -> new ArrayList<>()).add(callback);
  }

  public <T> void unsubscribe(Channel<T> channel, Callback<T> callback) {
    List<Callback<?>> list = map.get(channel);
    if (list != null) list.remove(callback);
  }

  @SuppressWarnings("unchecked")
  public <T> void fire(Channel<T> channel, T value) {
    List<Callback<?>> list = map.get(channel);
    if (list == null) return;
    for (Callback<?> c : new ArrayList<>(list)) ((Callback<T>) c).callback(value);
  }

  public void attach(Batch batch) {
    batch.entries.forEach(e -> e.apply(this, true));
  }

  public void detach(Batch batch) {
    batch.entries.forEach(e -> e.apply(this, false));
  }

  /** Pairs of channel and callback that are attached or detached together. */
  public static class Batch {
    private final List<Entry<?>> entries = new ArrayList<>();

    public <T> void add(Channel<T> channel, Callback<T> callback) {
      entries.add(new Entry<>(channel, callback));
    }
  }

  private static class Entry<T> {
    final Channel<T> channel;
    final Callback<T> callback;

    Entry(Channel<T> channel, Callback<T> callback) {
      this.channel = channel;
      this.callback = callback;
    }

    void apply(CallbackHub hub, boolean attach) {
      if (attach) hub.listen(channel, callback); else hub.unsubscribe(channel, callback);
    }
  }
}
