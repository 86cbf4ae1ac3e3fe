/*
 * Skeleton for the application's windows. start creates a fresh AppEnvironment and a Stage whose
 * scene wraps the subclass's content, applies styles, and attaches saved window bounds when a
 * bounds class is given. Content is built once, lazily, after the injected services are copied
 * into the environment, so buildContent can read them. Closing the stage is refused while the
 * OngoingTracker has a running task or when canClose returns false. Otherwise close runs the
 * registered close actions, saves the bounds, deletes created waveform files, stops the frame
 * ticker and calls the onClose hook.
 */
package com.cm55.ve.control;

import com.cm55.fx.ActionButton;
import com.cm55.ve.cache.WaveformFileFactory;
import com.cm55.ve.cache.Window2;
import com.cm55.ve.cache.WindowBoundsController;
import com.cm55.ve.style.StyleManager;
import com.cm55.ve.timeline.TimelineDimensions;
import com.cm55.ve.util.Delayer;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import javafx.application.HostServices;
import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public abstract class BaseWindow { 
  
  private Stage stage;
  
  private Pane content;

  
  @Inject private FrameTicker frameTicker;
  @Inject private WaveformFileFactory waveformFileFactory;
  @Inject private OngoingTracker ongoingTracker;
  @Inject private StyleManager styleManager;
  @Inject private Delayer delayer;

  private List<Runnable> closeActions = new ArrayList<>();
  
  protected AppEnvironment environ;
  
  @Inject private WindowBoundsController windowBounds;

  public void start(boolean develMode, HostServices hostServices) {
    environ = new AppEnvironment();
    environ.developMode = develMode;
    environ.hostServices = hostServices;
    // The window title doubles as the help slot that HelpButton appends to its base URL.
    environ.helpSlot = title();
    
    stage = new Stage();
    environ.titleProperty = stage.titleProperty();
    
    stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
      @Override
      public void handle(WindowEvent event) {
        // cancelOngoing warns and returns false while a task is running; consuming the event keeps
        // the window open.
        if (!getEnvironment().ongoingTracker.cancelOngoing()) {
          // オペレーションがあり、それをキャンセルすべきでないなら終了を止める！
          event.consume();
          return;
        }
        
        if (!canClose()) {
          event.consume();
          return;
        }
        close();
      }
    });

    // Each layout pass turns the development label red and resets it 20 ms later through the
    // delayer, so relayouts become visible.
    BorderPane borderPane = new BorderPane() {
      @Override
      public void layoutChildren() {
        environ.develLabel.setColor(Color.RED);
        delayer.delay(20, ()-> { environ.develLabel.resetColor(); });
        super.layoutChildren();
      }
    };
    // getContent fills environ.develLabel, which layoutChildren above relies on.
    borderPane.setCenter(getContent());
    
    Scene scene = new Scene(borderPane);
    stage.setScene(scene);
    styleManager.applyStyle(stage);
    stage.initModality(Modality.NONE);
    
    Class<? extends Window2> windowBoundsClass = windowBoundsClass();
    // A null bounds class leaves the window's size and position unmanaged.
    if (windowBoundsClass != null) {
      windowBounds.attachStage(stage, windowBoundsClass);
    }
  }
  
  protected abstract String title();

  protected void addCloseAction(Runnable run) {    
    closeActions.add(run);
  }
  
  protected abstract <T extends Window2>Class<T> windowBoundsClass();
  
  protected boolean canClose() { return true; }
  
  public AppEnvironment getEnvironment() { return environ; }
  
  public void showModal(Runnable finished) {
    // Blocks until the stage closes, then runs the callback.
    stage.showAndWait();
    finished.run();
  }
  
  public final Parent getContent() {
    // Needs start to have run, since it writes into environ. The services must be in place before
    // buildContent, because the panels it creates read them; later calls return the same pane.
    if (content == null) {
      environ.frameTicker = frameTicker;
      environ.waveformFileFactory = waveformFileFactory;
      environ.ongoingTracker = ongoingTracker;
      environ.timeline = new TimelineDimensions();
      environ.develLabel =new ActionButton("開発用");
      content = buildContent();
    }
    return content;
  }

  protected abstract Pane buildContent();
  
  public final void close() {
    // Close actions run first, in the order they were added, before the shared cleanup.
    for (Runnable run: closeActions) run.run();
    windowBounds.saveBounds();
    waveformFileFactory.deleteCreatedFiles();
    frameTicker.setEnabled(false);
    onClose();
  }
  
  protected void onClose() {
    
  }
}
