package com.cm55.ve.media;

import com.cm55.fx.Callback;
import com.cm55.fx.Channel;
import com.cm55.fx.CallbackHub;
import com.sun.jna.Memory;

import java.io.File;
import java.nio.ByteBuffer;

import javafx.application.Platform;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

import uk.co.caprica.vlcj.binding.internal.libvlc_media_t;
import uk.co.caprica.vlcj.component.DirectMediaPlayerComponent;
import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.direct.BufferFormat;
import uk.co.caprica.vlcj.player.direct.BufferFormatCallback;
import uk.co.caprica.vlcj.player.direct.DirectMediaPlayer;
import uk.co.caprica.vlcj.player.direct.format.RV32BufferFormat;

/***
 * A media holder consists of a player and the video memory.
 *
 */
class VideoPlayer {
  
  // メディアロード事象
  private MediaLoad pendingLoad;
  /**
   * Set on the FX thread by the size callback and consumed in videoOutput.
   */
  private VideoSizeNotifier pendingSize;
  // true once the loaded media has started
  private boolean started;
  /**
   * Whether a playing event was the last one sent. It stops repeated native callbacks from
   * repeating events, and lets stop events go out only after a playing event.
   */
  private boolean playing;
  /** Set when the end is reached, until vlcj has set the media again. */
  private boolean finishing;
  
  private MediaScreen screen;
  private DirectMediaPlayer mediaPlayer;
  
  DirectMediaPlayer getPlayer() { return mediaPlayer; }

  /**
   * Every event is delivered through Platform.runLater, so listeners run on the FX thread in the
   * order posted.
   */
  public class FxDispatcher extends CallbackHub {
    @Override public <T> void fire(Channel<T> type, T value) {
      Platform.runLater(() -> {
        // An event that arrives after release is dropped: its player is gone.
        if (!frameRenderer.released) super.fire(type, value);
      });
    }
  }
  
  private FxDispatcher dispatcher = new FxDispatcher();

  void dispatch(CallbackHub.Batch batch) {
    dispatcher.attach(batch);
  }

  /**
   * Detaches the batch at once; its callbacks receive no further events.
   */
  void dispatchLater(CallbackHub.Batch batch) {
    dispatcher.detach(batch);
  }
  
  /**
   * Groups callbacks for loaded, playing, stopped and volume, so they are attached or detached as
   * one unit.
   */
  public static class ListenerBuilder extends CallbackHub.Batch {
    
    ListenerBuilder onLoad(Callback<PlayerEvents.MediaInfo> callback) {
      add(PlayerEvents.loaded, callback);
      return this;
    }
    ListenerBuilder onPlaying(Callback<PlayerEvents.PlayingSignal> callback) {
      add(PlayerEvents.playing, callback);
      return this;
    }
    ListenerBuilder onStop(Callback<PlayerEvents.StopEvent> callback) {
      add(PlayerEvents.stopped, callback);
      return this;
    }
    ListenerBuilder onVolume(Callback<Float> callback) {
      add(PlayerEvents.volume, callback);
      return this;
    }
    
  }
  
  /**
   * Builds the renderer over the screen's image and turns raw vlcj callbacks into loaded, playing,
   * stop and size events.
   */
  VideoPlayer(MediaScreen mediaScreen, MediaControl mediaControl) {
    screen = mediaScreen;
    WritableImage writableImage = mediaScreen.getImage();
    PixelWriter pixelWriter = writableImage.getPixelWriter();
    // The image size becomes the fixed buffer size whatever the source size; the source size only
    // sets the aspect.
    int screenWidth = (int)writableImage.getWidth();
    int screenHeight = (int)writableImage.getHeight();
    
    // Creates the frame renderer. This will be the container for our media player.
    frameRenderer = new FrameRenderer(pixelWriter, screenWidth, screenHeight, new SizeCallback() {
      @Override public void onSize(int width, int height) {
        mediaScreen.onVideoSize(width, height);
        // Runs on the FX thread; the size event is held back until videoOutput
        pendingSize = new VideoSizeNotifier(width, height);
      }
    });
    
    mediaPlayer = frameRenderer.getMediaPlayer();
    // setVideoPlayer reads mediaPlayer, so mediaPlayer must be assigned first.
    mediaControl.setVideoPlayer(this);
    
    mediaPlayer.setVolume(30);
    
    mediaPlayer.addMediaPlayerEventListener(new MediaPlayerEventAdapter() {
      
      // The first playing callback after a load fires loaded with the player's length, and then
      // playing.
      @Override public void playing(MediaPlayer mediaPlayer) {
        // pendingLoadがnullでなければ、ロード处理にセットされたものであり、开始する。
        if (pendingLoad != null) {          
          // This runs on vlcj's event thread: the player is read under the renderer's lock, so a
          // release on the FX thread never overlaps the read, and a released player is not read.
          synchronized (frameRenderer) {
            if (frameRenderer.released) return;
            pendingLoad.notifyLoad(mediaPlayer.getLength());
          }
          pendingLoad = null;
          started = true;
        }
        // 开始状态であり、記録上はまだplaying状態ではない。
        if (started && !playing) { 
          // これは实质的なplaying開始イベントである。
          playing = true;
          dispatcher.fire(PlayerEvents.playing, new PlayerEvents.PlayingSignal());
        }
      }
      
      // Each of pause, stop and finish fires one stop event, and only when a playing event went
      // out before it.
      @Override public void paused(MediaPlayer mediaPlayer) {
        if (started && playing) { 
          playing = false;
          dispatcher.fire(PlayerEvents.stopped, new PlayerEvents.StopEvent(PlayerEvents.StopReason.PAUSED));
        }
      }
      
      @Override public void stopped(MediaPlayer mediaPlayer) {
        if (started && playing) { 
          playing = false;
          dispatcher.fire(PlayerEvents.stopped, new PlayerEvents.StopEvent(PlayerEvents.StopReason.STOPPED));
        }
      }
      
      // vlcj calls this listener before its own, which then sets the media again on this thread so
      // that it can be replayed. The stop event waits for that media change: a listener on the FX
      // thread that loads another movie must not set the media at the same time.
      @Override public void finished(MediaPlayer mediaPlayer) {
        if (started && playing) { 
          playing = false;
          finishing = true;
        }
      }

      @Override public void mediaChanged(MediaPlayer mediaPlayer, libvlc_media_t media, String mrl) {
        if (!finishing) return;
        finishing = false;
        dispatcher.fire(PlayerEvents.stopped, new PlayerEvents.StopEvent(PlayerEvents.StopReason.FINISHED));
      }
      
      @Override public void volumeChanged(MediaPlayer mediaPlayer, float volume) {
        dispatcher.fire(PlayerEvents.volume, volume);
      }

      // If the size arrives after output has begun, the event waits for the next videoOutput call.
      @Override public void videoOutput(MediaPlayer mediaPlayer, int newCount) {
        // 保留していたサイズをここで通知する。
        if (pendingSize != null) {
          pendingSize.notifySize();
          pendingSize = null;
        }
      }
      
    });
  } 
  

  class MediaLoad {
    
    File file;
    
    public MediaLoad(File file) {
      this.file = file;
    }

    void notifyLoad(long duration) {
      dispatcher.fire(PlayerEvents.loaded, new PlayerEvents.MediaInfo(file, duration));
    }
  }

  class VideoSizeNotifier {
    int width, height;
    VideoSizeNotifier(int width, int height) {
      this.width = width;
      this.height = height;
    }
    void notifySize() {
      dispatcher.fire(PlayerEvents.videoSize, new PlayerEvents.VideoSize(width, height));
    }
  }
  
  
  /**
   * With file null the player is only stopped and the frame cleared.
   */
  void load(File file) {
    // ここではtime, loadedは発火しない。
    
    // Stop the current video, wipe the frame
    mediaPlayer.stop();
    // vlcj reports the stop later on its own thread, when started is already false, so the stop
    // event for the playing file is sent here, also for an end whose stop event is still waiting.
    if (started && playing || finishing) {
      playing = false;
      finishing = false;
      dispatcher.fire(PlayerEvents.stopped, new PlayerEvents.StopEvent(PlayerEvents.StopReason.STOPPED));
    }
    // With started false, player callbacks fire no events until a playing callback completes the
    // next load.
    screen.clearFrame();
    started = false;
    
    // もし読み込むべきファイルがあれば、
    if (file != null) {
      // Marks the next playing callback as the completion of this load.
      pendingLoad = new MediaLoad(file);      
      
      mediaPlayer.prepareMedia(file.getAbsolutePath());
      mediaPlayer.start();
      
      mediaPlayer.setSpu(-1); // 字幕を無効にする
    }
  }
 
  void release() {
    frameRenderer.shutdown();
  }
  
  /**
   * 映像をフレームバッファに描画する
   */
  public static class FrameRenderer extends DirectMediaPlayerComponent {

    private PixelWriter writer;
    private PixelFormat<java.nio.ByteBuffer> format;
    private volatile boolean released;
    
    public FrameRenderer(PixelWriter pw, int screenWidth, int screenHeight, SizeCallback mediaCallback) {
      // Runs on a vlcj thread. The size is handed to the FX thread, and the buffer always has the
      // screen's dimensions.
      super(new BufferFormatCallback() {
        @Override public BufferFormat getBufferFormat(int sourceWidth, int sourceHeight) {
          Platform.runLater(() -> { mediaCallback.onSize(sourceWidth, sourceHeight); });
          return new RV32BufferFormat(screenWidth, screenHeight);
        }
      });
      writer = pw; 
      // Frame bytes are written as premultiplied BGRA.
      format = PixelFormat.getByteBgraPreInstance();
    }
    

    public void shutdown() {
      // Set before the release, under the lock the event thread reads the player with; display
      // returns early once released is set.
      synchronized (this) { released = true; }
      release();
    }
    
    @Override public void display(DirectMediaPlayer mediaPlayer, Memory[] nativeBuffers, BufferFormat bufferFormat) {
      if (released) return;

      // FXスレッドで描画する。
      Platform.runLater(() -> {
        // A frame posted before release is not drawn after it.
        if (released) return;
        // The buffer is locked again on the FX thread instead of using nativeBuffers; the finally
        // block unlocks it even on the early return.
        Memory[] buffers = mediaPlayer.lock();
        try {
          if (buffers == null || buffers.length == 0) return;
          Memory nativeBuffer = buffers[0];
          // Plane 0 alone is drawn, using its pitch as the row stride.
          ByteBuffer byteBuffer = nativeBuffer.getByteBuffer(0, nativeBuffer.size());
          // hold the lock while we render a frame.
          
          writer.setPixels(0, 0, bufferFormat.getWidth(), bufferFormat.getHeight(), format, byteBuffer, bufferFormat.getPitches()[0]);
        } finally {
          mediaPlayer.unlock();
        }
      });
    }
  }
  
  public interface SizeCallback {
    void onSize(int width, int height);
  }
  
  FrameRenderer frameRenderer;
  
}
