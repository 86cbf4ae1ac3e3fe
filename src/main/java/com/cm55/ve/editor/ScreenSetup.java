/*
 * Creates the main MediaScreen sized to the primary screen's visual bounds, makes it a drop target
 * for media files, and creates the MediaSession whose control is published as
 * environ.mediaControl. init must run before MainLayout.init reads mainScreen and before anything
 * uses environ.mediaControl; dispose releases the session.
 */
package com.cm55.ve.editor;

import com.cm55.fx.FileDropTarget;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.media.MediaScreen;
import com.cm55.ve.media.MediaSession;
import com.google.inject.Inject;

import java.io.File;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

/**
 * 動画エリアとMediaControlを初期化する
 */
public class ScreenSetup {

  /**
   * MediaScreenのファクトリ
   */
  @Inject private MediaScreen.MediaScreenFactory screenFactory;

  /**
   * MediaSessionのファクトリ
   */
  @Inject private MediaSession.MediaSessionFactory mediaSessionFactory;
  private MediaSession mediaSession;

  /**
   * メインのスクリーン。このMediaScreenに映像が表示される。
   */
  MediaScreen mainScreen;

  /**
   * 画面の表示領域の大きさでMediaScreenを作成し、MediaControlを設定する
   */
  public void init(AppEnvironment environ) {
    // 動画再生可能エリア
    Rectangle2D vb = Screen.getPrimary().getVisualBounds();
    // The bounds are cut to whole pixels, for example a width of 1919.5 becomes 1919.
    mainScreen = screenFactory.create(environ, (int)vb.getWidth(), (int)vb.getHeight());

    new FileDropTarget(mainScreen.getPane()) {
      @Override public void onDrop(File file) {
        // A dropped file is loaded only while no task is ongoing. Otherwise the drop does nothing.
        if (environ.ongoingTracker.isIdle()) {
          // environ.mediaControl is read when the drop happens, so this uses the control assigned
          // at the end of init.
          environ.mediaControl.load(file);
          // The window title then shows the dropped file's name.
          environ.titleProperty.set(file.getName());
        }
      }
    };
    
    mediaSession = mediaSessionFactory.create(environ, mainScreen);
    environ.mediaControl = mediaSession.getControl();
  }

  public void dispose() {
    mediaSession.release();
  }


}
