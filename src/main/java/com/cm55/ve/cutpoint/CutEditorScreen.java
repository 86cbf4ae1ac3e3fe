/*
 * Builds the cut-point editing window and wires its parts through the shared environ. It loads
 * saved project settings, creates the media screen and session, and builds the cut-points model
 * and editor. It lays them out with the output map on top, the position panel at the bottom, and a
 * split between the video column and the cut-point list in the centre. The model and editor are
 * registered by type before CutMemo is built, because CutMemo looks them up, so the creation order
 * matters. A deferred task restores the saved layout and can reload the last movie and cut file.
 * The close action writes that state back, and dropping a file on the video loads a new movie.
 */
package com.cm55.ve.cutpoint;

import com.cm55.fx.Dialogs;
import com.cm55.fx.FileDropTarget;
import com.cm55.fx.Layout;
import com.cm55.fx.SplitPanel;
import com.cm55.fx.TitledPane;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.TimedFile;
import com.cm55.ve.cache.Window2;
import com.cm55.ve.control.BaseWindow;
import com.cm55.ve.control.PlaybackControls;
import com.cm55.ve.control.PositionPanel;
import com.cm55.ve.e.cutpoints.CutPointsModel;
import com.cm55.ve.e.cutpoints.CutProject;
import com.cm55.ve.cutpoint.timeline.TimelineMap;
import com.cm55.ve.cutpoint.track.TrackPanel;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.media.MediaScreen;
import com.cm55.ve.media.MediaSession;
import com.google.inject.Inject;

import java.io.File;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;

public class CutEditorScreen extends BaseWindow {

  @Override
  protected String title() {
    return "/mp4Cut";
  }
  
  private MediaSession mediaSession;
  
  @Inject private MediaScreen.MediaScreenFactory screenFactory;
   
    @Inject private MediaSession.MediaSessionFactory mediaSessionFactory;
  
    
  @Inject private PositionPanel.PlayPanelFactory playPanelFactory;

  @Inject private CutPointsEditor.CutPointsEditorFactory cutPointsFactory;

  @Inject private CutPointsModel.CutPointsModelFactory modelFactory;
  
  @Inject private TrackPanel.Factory trackPanelFactory;
  
  @Inject private TimelineMap.TimelineMapFactory timelineMapFactory;
  
  @Inject private PlaybackControls.PanelFactory controlsFactory;
  
  @Inject private MovieLoader movieLoader;
  
  @Inject private CutProject.CutProjectHolder projectHolder;
  private CutProject settings;

  CutPointsModel model;
  BorderPane root;
  
  private CutMemo memo;
  
  CutPointsEditor cutPointsPane;
  
  @Override
  protected Pane buildContent() {

    // Loaded first because both the deferred restore task and the close action read and write this
    // same settings object.
    settings = projectHolder.load();
    Rectangle2D vb = Screen.getPrimary().getVisualBounds();
    MediaScreen mediaScreen = screenFactory.create(environ,(int)vb.getWidth(), (int)vb.getHeight());
    installDropHandler(mediaScreen.getPane());
    
    mediaSession = mediaSessionFactory.create(environ,mediaScreen);
    // Published on environ before the model and panels are created from it; the close action later
    // reads it back as mc.
    environ.mediaControl = mediaSession.getControl();
    
    model = modelFactory.create(environ);
    // CutMemo's constructor fetches the model with getByType, so this registration must come
    // before the memo is created.
    environ.putByType(CutPointsModel.class, model);
    
    cutPointsPane = cutPointsFactory.create(environ, model);
    cutPointsPane.getView().setMinWidth(100);
    cutPointsPane.getView().setPrefWidth(400);
    // CutMemo's Ctrl-S handler looks the editor up by this type when the key is pressed.
    environ.putByType(CutPointsEditor.class, cutPointsPane);
    
    root = new BorderPane();
    root.setPadding(new Insets(5, 5, 5, 5));
    root.setTop(timelineMapFactory.create(model).getPane());
    root.setBottom(playPanelFactory.create(environ).getContent());
    
    memo = new CutMemo(environ);
    
    // The left side stacks the video above a column holding the memo, the playback controls and
    // the track panel. The right side is the titled cut-point list.
    SplitPanel mainSplitPane = new SplitPanel(true, 
      new Layout(null,
        mediaScreen.getPane(),
        new VBox(memo.getPane(),controlsFactory.create(environ).getRoot(),trackPanelFactory.create(environ,model).getNode())
      ).getPane(),
      new TitledPane("cut points",cutPointsPane.getView())
    )
    .withWeights(1);
    mainSplitPane.setSpacing(environ.spacing);
    root.setCenter(mainSplitPane.getPane());
    
    // Captured here so the close action can read the file and time that are current when the
    // window closes.
    MediaControl mc = environ.mediaControl;
 
    // The loader uses root as the owner of its dialogs and uses environ's ongoing tracker, so it
    // must get them before any drop or recovery load.
    movieLoader.setContext(root, environ);
    
    // Runs on the FX thread after buildContent has returned and root has been handed to the
    // window, so sizes and dialogs apply to the placed content.
    Platform.runLater(()-> {
      if (settings.mainPartSizes != null) mainSplitPane.setSizes(settings.mainPartSizes);
      cutPointsPane.restoreState(settings);
      memo.getPane().requestFocus();
      
      // 最終状態回復
      if (!settings.recoverState.isComplete()) return;
      // Recovery is offered only when the saved state is complete. Declining leaves the window
      // empty but keeps the split sizes and editor state restored above.
      if (Dialogs.declined(root, 
        "Recover last cut points editing state?\n"+
        "以前のカット位置編集状態を再生しますか?"
      )) return;
      
      TimedFile mps= settings.recoverState.movieState;
      // The callback runs only when analysis succeeds and finds a video track. The cut file is
      // therefore opened after the model has the movie at its saved time.
      movieLoader.loadMovie(mps.getFile(), f->{
        model.loadMovie(mps.getFile(), mps.getTime(), f);
        cutPointsPane.openCutPointsFile(settings.recoverState.cutFile.getFile());
        environ.titleProperty.set(mps.getFile().getName());
      });
    });
    
    // Stores the split sizes, the current movie and time, the cut file and the editor state, which
    // is the data the deferred task above restores on the next start.
    addCloseAction(()->{
      settings.mainPartSizes = mainSplitPane.getSizes();
      TimedFile mps = settings.recoverState.movieState;
      mps.setFile(mc.getFile());
      mps.setTime(mc.getTime());
      settings.recoverState.cutFile.setFile(cutPointsPane.getSaveFile());
      cutPointsPane.saveState(settings);
      projectHolder.save(settings);
    });
    return root;
  }
  
  private void installDropHandler(Node node) {
    new FileDropTarget(node) {
      @Override
      public void onDrop(File file) {
        // A drop is ignored while any tracked operation, such as a movie analysis started by
        // MovieLoader, is still running.
        if (!environ.ongoingTracker.isIdle()) return;

        // 未保存の場合、通知
        if (model.isCuttingEnabled()) {
          // A true isCuttingEnabled is treated as unsaved changes. CutMemo sets it whenever a memo
          // is edited.
          if (Dialogs.declined(node,
            "There's unsaved modifications, ignore it?\n"+
            "未セーブの変更がありますが、無視します。")) return;
        }
        
        cutPointsPane.clearCutPoints();
        movieLoader.loadMovie(file, f->{
          // A dropped movie always starts at time 0, whereas recovery uses the saved time.
          model.loadMovie(file, 0,f);
          environ.titleProperty.set(file.getName());
        });
      }
    };
  }  
 
  @Override
  protected boolean canClose() {
    // セーブが未完了ならば問い合わせる
    if (!model.isCuttingEnabled()) return true;
    // Reached only when there are unsaved changes. Declining the prompt keeps the window open.
    if (Dialogs.declined(null, 
      "There's unsaved modifications, ignore it?\n"+
      "未セーブの変更がありますが、無視します。")) return false;
    return true;
  }

  @Override
  protected <T extends Window2> Class<T> windowBoundsClass() {
    // Names the Window2 subclass used to store this window's bounds. The double cast is needed
    // because Class<CutEditorState> cannot be cast straight to Class<T>.
    return (Class<T>)(Class)CutEditorState.class;
  }
  
  @Serialized(version=-1964861708640026983L)
  public static class CutEditorState extends Window2{
  
  }

  
  /**
   * Detaches the cutter from the model and releases the media session.
   */
  @Override protected void onClose() {
    model.detachCutter();
    mediaSession.release();
  }

}
