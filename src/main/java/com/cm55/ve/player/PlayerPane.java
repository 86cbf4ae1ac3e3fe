/*
 * Builds the movie player window. It has a screen-sized media screen that accepts dropped files,
 * and a media session whose control is published on environ.mediaControl. The position panel sits
 * at the bottom, with the playback and overlay controls beside the screen. Saved state is loaded
 * first. After this method returns, the user is offered to resume the last file and time. On
 * close, the current file and time are saved and then the session is released.
 */
package com.cm55.ve.player;

import com.cm55.fx.Dialogs;
import com.cm55.fx.FileDropTarget;
import com.cm55.fx.Layout;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.TimedFile;
import com.cm55.ve.cache.Window2;
import com.cm55.ve.control.BaseWindow;
import com.cm55.ve.control.PlaybackControls;
import com.cm55.ve.control.PositionPanel;
import com.cm55.ve.player.overlay.OverlayTool;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.media.MediaScreen;
import com.cm55.ve.media.MediaSession;
import com.google.inject.Inject;

import java.io.File;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;

/**
 * プレイヤー。
 */
public class PlayerPane extends BaseWindow {

  @Override protected String title() { return "/player"; }
  
  @Inject private MediaScreen.MediaScreenFactory screenFactory;
  @Inject private MediaSession.MediaSessionFactory mediaSessionFactory;
  @Inject private PositionPanel.PlayPanelFactory playPanelFactory;
  @Inject private OverlayTool.OverlayToolFactory overlayToolFactory;
  @Inject private PlaybackControls.PanelFactory controlsFactory;
  private MediaSession mediaSession;
  
  @Inject private PlayerState.PlayerStateSingleton stateHolder;
  private PlayerState playerState;

  
  private BorderPane root;
  
  @Override
  protected Pane buildContent() {
    
    // Loaded first because the resume prompt and the close action both read this same instance,
    // and the close action also modifies it.
    playerState = stateHolder.load();
    
    environ.titleProperty.set("[MOVIE PLAYER]");
    
    Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
    // Sized to the primary screen's visual bounds, truncated to whole pixels.
    MediaScreen mediaScreen = screenFactory.create(environ, (int)bounds.getWidth(), (int)bounds.getHeight());   
    
    new FileDropTarget(mediaScreen.getPane()) {
      @Override public void onDrop(File file) {
        // Drops are ignored while a task is ongoing.
        if (!environ.ongoingTracker.isIdle()) return;
        // Reads environ.mediaControl when a file is dropped, so it uses the control assigned after
        // the session is created.
        environ.mediaControl.load(file);
        environ.titleProperty.set(file.getName());
      }
    };
    
    mediaSession = mediaSessionFactory.create(environ, mediaScreen);
    // Set before the panels below are built from environ and before the control is copied into a
    // local.
    environ.mediaControl = mediaSession.getControl();
    
    root = new BorderPane();
    root.setPadding(new Insets(5, 5, 5, 5));
    root.setBottom(playPanelFactory.create(environ).getContent());
    root.setCenter(
        new Layout(null, mediaScreen.getPane(),
           new Layout(null, null, 
               new VBox(controlsFactory.create(environ).getRoot(), overlayToolFactory.create(environ).getWrapper())
               ).getPane()
        ).getPane()
    );
    
    // Held in a local so the deferred resume and the close action both use this session's control.
    MediaControl mediaControl = environ.mediaControl;
    
    // Runs later on the FX thread, after buildContent has returned its content.
    Platform.runLater(() -> {
      TimedFile movieState = playerState.recoverState.movieState;
      // With no saved file there is nothing to recover, so no prompt is shown.
      if (movieState.getFile() == null) return;
      
      // 復帰しないと答えた場合は何もしない
      if (Dialogs.declined(root,
          "Recover previous state of playing movie?\n以前の再生状態を復帰しますか？")) return;
        
      // 以前の状態を復帰する場合
      environ.titleProperty.set(movieState.getFile().getName());
      // Reopens the saved file at the saved playback time.
      mediaControl.loadAt(movieState.getFile(), movieState.getTime());
    });
    
    // Reads the control's file and time before releasing the session, so the saved state reflects
    // the last playback.
    addCloseAction(() -> {
      TimedFile movieState = playerState.recoverState.movieState;
      movieState.setFile(mediaControl.getFile());
      movieState.setTime(mediaControl.getTime());
      stateHolder.save(playerState);
      mediaSession.release();
    });
    
    return root;
  }
  
  @Serialized(version=-9005067708214176150L)
  public static class PlayerPaneInfo extends Window2 {};
  
  @Override
  protected <T extends Window2> Class<T> windowBoundsClass() {
    // The raw cast fits the fixed PlayerPaneInfo class to the generic return type. PlayerPaneInfo
    // is the type under which this window's bounds are kept.
    return (Class)PlayerPaneInfo.class;
  }
}
