/*
 * Declares the typed channels used as event keys, and the payload types sent on them from the
 * video player through the control to its listeners.
 */
package com.cm55.ve.media;

import com.cm55.fx.Channel;

import java.io.File;

public class PlayerEvents {

  final public static Channel<MediaInfo> loaded = new Channel<>();
  final public static Channel<Long> time = new Channel<>();
  final public static Channel<VideoSize> videoSize = new Channel<>();
  final public static Channel<PlayingSignal> playing = new Channel<>();
  final public static Channel<StopEvent> stopped = new Channel<>();
  /**
   * Carries volume as a fraction: the control multiplies it by 100, rounds it and compares it with
   * the integer volume it set.
   */
  final public static Channel<Float> volume = new Channel<>();
  
  public static class MediaInfo {
    final public File file;
    final public long length;
    public MediaInfo(File file, long length) {
      this.file = file;
      this.length = length;
    }
    @Override
    public String toString() {
      return file + "," + length;
    }
  }
  
  public static class VideoSize {
    final public int width;
    final public int height;
    public VideoSize(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }
  
  /**
   * A bare marker, since a playing event carries no data.
   */
  public static class PlayingSignal {};
  
  public static enum StopReason {
    /**
     * Only FINISHED makes the control restart the player on its next seek.
     */
    PAUSED, STOPPED, FINISHED;
    public static StopReason[] copyValues() {
      return values().clone();
    }
    public static StopReason byName(String name) {
      // An unknown name throws IllegalArgumentException.
      return Enum.valueOf(StopReason.class, name);
    }
  }
  
  public static class StopEvent {
    final public StopReason reason;
    public StopEvent(StopReason reason) {
      this.reason = reason;
    }
    @Override
    public String toString() {
      return "stop " + reason;
    }
  }
}
