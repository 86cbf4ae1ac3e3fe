package com.cm55.ve.media;

import com.cm55.fx.Callback;
import com.cm55.fx.CallbackHub;
import com.cm55.ve.control.FrameTicker;

import java.io.File;

import javafx.application.Platform;

import uk.co.caprica.vlcj.player.direct.DirectMediaPlayer;

/**
 * Facade over the vlcj player. It keeps the current file and duration, relays player events to
 * listeners and clamps seeks. Most calls do nothing until a load event has set file.
 */
public class MediaControl {

  private File file;
  private boolean pendingStart;
  /** A seek asked for before the load event arrives; it is applied when the file is loaded. */
  private Long pendingSeek;
  private VideoPlayer videoPlayer;
  private DirectMediaPlayer player;
  private MediaClock clock;
  /**
   * One hour in milliseconds until a load event supplies the real length.
   */
  private long duration = 3600 * 1000;
  /** The volume last set; null until one is set. */
  private Integer volume;
  private CallbackHub events = new CallbackHub();

  public void addLoadListener(Callback<PlayerEvents.MediaInfo> listener) {
    events.listen(PlayerEvents.loaded, listener);
  }

  public void addTimeListener(Callback<Long> listener) {
    events.listen(PlayerEvents.time, listener);
  }

  public void addPlayingListener(Callback<PlayerEvents.PlayingSignal> listener) {
    events.listen(PlayerEvents.playing, listener);
  }

  public void addStopListener(Callback<PlayerEvents.StopEvent> listener) {
    events.listen(PlayerEvents.stopped, listener);
  }

  /**
   * Must run before any player event arrives, since playerListeners use clock.
   */
  void initClock(FrameTicker systemClock) {
    clock = new MediaClock(systemClock) {
      @Override protected long readSource() {
        return player.getTime();
      }
      // Writing the clock only publishes the time on the time channel; it does not move the
      // player.
      @Override protected void writeSource(long time) {
        events.fire(PlayerEvents.time, time);
      }
    };
  }

  /** The currently loaded file. */
  public File getFile() {
    return file;
  }

  /**
   * file keeps its previous value until the load event arrives, so getFile and the null checks
   * refer to it meanwhile.
   */
  public void load(File file) {
    // Let the videoPlayer open the file; the load event arrives once playback starts
    videoPlayer.load(file);
    pendingSeek = null;
    // The videoPlayer has already started playback, so no restart is pending.
    pendingStart = false;
  }

  public void loadAt(File file, long time) {
    load(file);
    // The seek waits for the load event, since seek does nothing until file is set.
    pendingSeek = time;
  }

  // Listens to player events and generates control events
  VideoPlayer.ListenerBuilder playerListeners = new VideoPlayer.ListenerBuilder()
        .onLoad(info -> {
          // The player's length also becomes the limit for seeks.
          clock.setLength(duration = info.length);
          this.file = info.file;
          events.fire(PlayerEvents.loaded, info);
          if (pendingSeek != null) {
            long time = pendingSeek;
            pendingSeek = null;
            seek(time);
          }
        }).onPlaying(signal -> {
          events.fire(PlayerEvents.playing, signal);
          clock.freeze();
        }).onStop(stopEvent -> {
          events.fire(PlayerEvents.stopped, stopEvent);
          // unfreeze throws unless freeze ran first. The videoPlayer sends a stop event only after a
          // playing event, so the two alternate.
          clock.unfreeze();
          if (stopEvent.reason != PlayerEvents.StopReason.FINISHED) return;
          // Playback reached the end: the next seek has to restart the player first.
          pendingStart = true;
        }).onVolume(this::keepVolume);

  /** Bind this controller to a particular videoPlayer */
  void setVideoPlayer(VideoPlayer videoPlayer) {
    // The listeners leave the old videoPlayer before joining the new one, so events are not received
    // twice.
    if (this.videoPlayer != null) this.videoPlayer.dispatchLater(playerListeners);
    this.videoPlayer = videoPlayer;
    if (this.videoPlayer != null) this.videoPlayer.dispatch(playerListeners);
    player = videoPlayer.getPlayer();
  }

  public void setRate(float rate) {
    player.setRate(rate);
    clock.setRate(rate);
  }

  public void setVolume(int value) {
    volume = value;
    player.setVolume(value);
  }

  /**
   * libVLC drops a volume set before a movie plays, and the sound server gives a new stream the
   * volume it last had: a reported volume other than the one set is corrected.
   */
  private void keepVolume(float reported) {
    if (volume != null && Math.round(reported * 100) != volume) player.setVolume(volume);
  }

  public int getVolume() {
    return player.getVolume();
  }
  
  public long getTime() {
    if (file == null) return 0;
    return clock.getTime();
  }

  public void seek(long time) {
    if (file == null) return;
    // For example, seek(-2000) goes to 0 and seek(duration + 1) goes to duration.
    time = Math.max(0, time);
    time = Math.min(time, duration);
    // The clock is set before the player, so time listeners get the target at once.
    clock.forceTime(time);
    // After FINISHED the player is started again before setTime. Subtitles are turned off again,
    // as in VideoPlayer.load.
    if (pendingStart) {
      player.start();
      player.setSpu(-1);
      pendingStart = false;
    }
    player.setTime(time);
  }

  public boolean isPlaying() {
    if (file == null) return false;
    return player.isPlaying();
  }

  public void play() {
    if (file == null) return;
    player.play();
  }

  public void togglePause() {
    if (file == null) return;
    if (player.isPlayable()) {
      player.pause();
    } else {
      player.start();
      // The player has started again, so a later seek must not start it once more.
      pendingStart = false;
    }
  }

  public void pause() {
    if (file == null) return;
    player.setPause(true);
  }

  public long getDuration() {
    if (file == null) return 100;
    return duration;
  }

  public DirectMediaPlayer getPlayer() {
    return player;
  }
}
