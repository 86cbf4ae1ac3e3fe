/*
 * Persistent player state holding the file and time to resume. PlayerPane loads it through the
 * singleton serializer at startup and saves it on close.
 */
package com.cm55.ve.player;

import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Serializer;
import com.cm55.ve.cache.TimedFile;
import com.google.inject.Singleton;

@Serialized(version=-7394886756558488703L)
public class PlayerState {

  @Serialized
  public static class RecoverState {
    public TimedFile movieState = new TimedFile();
  }
  public RecoverState recoverState = new RecoverState();

  @Singleton
  public static class PlayerStateSingleton extends Serializer<PlayerState> {
    public PlayerStateSingleton() {
      super(PlayerState.class);
    }
  }
}
