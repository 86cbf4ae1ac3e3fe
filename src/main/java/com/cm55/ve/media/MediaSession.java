/*
 * Builds a media session for one screen. The factory takes an implementation from Guice and runs
 * init, which wires the control's clock, the video player and a mouse keep-alive blocker in that
 * order. release stops the blocker before it releases the player.
 */
package com.cm55.ve.media;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.fx.ActionButton;
import com.cm55.fx.Dialogs;
import com.google.inject.ImplementedBy;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import uk.co.caprica.vlcj.player.direct.DirectMediaPlayer;

@ImplementedBy(MediaSession.MediaSessionImpl.class)
public interface MediaSession {

  MediaControl getControl();

  void release();

  @Singleton
  public static class MediaSessionFactory {
    @Inject private Provider<MediaSessionImpl> implProvider;
    public MediaSession create(AppEnvironment environment, MediaScreen mediaScreen) {
      MediaSessionImpl session = implProvider.get();
      session.init(environment, mediaScreen);
      return session;
    }
  }

  static public class MediaSessionImpl implements MediaSession {

    @Inject private MouseKeepAlive.BlockerManager blockerManager;
    private MouseKeepAlive blocker;
    @Inject private MediaControl control;
    private VideoPlayer player;

    private void init(AppEnvironment environment, MediaScreen mediaScreen) {

      // In develop mode the label is shown, and clicking it throws a RuntimeException whose cause
      // is another wrapped RuntimeException.
      if (environment.developMode) {
        ActionButton button = environment.develLabel;
        button.setVisible(true);
        button.setAction(clicked->{
          try {
            try {
              throw new RuntimeException("exception on purpose");
            } catch (Exception ex) {
              throw new RuntimeException(ex);
            }
          } catch (Exception ex) {
            throw new RuntimeException(ex);
          }
        });
      }
      // The clock must exist first, because the VideoPlayer constructor binds the control's player
      // listeners, which use the clock.
      control.initClock(environment.frameTicker);
      player = new VideoPlayer(mediaScreen, control);
      // The blocker listens to the control's playing and stop events.
      blocker = blockerManager.create(control);
    }

    @Override
    public MediaControl getControl() { return control; }

    private void resetSubtitles() {
      DirectMediaPlayer mp = control.getPlayer();
      Dialogs.showMessage(null, "" + mp.getSpu());
      mp.setSpu(-1);
    }

    @Override public void release() {
      blocker.stop();
      player.release();
    }

  }
}
