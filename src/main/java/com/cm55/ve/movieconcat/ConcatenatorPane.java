/*
 * Builds the movie-concatenation window: a media screen with playback controls and the movie file
 * list side by side in a split panel, with position controls at the bottom. The saved
 * MovieListState supplies split sizes, column states and the previous file list. These are applied
 * after the layout is built and written back when the window closes. onClose disposes the list
 * model and releases the media session.
 */
package com.cm55.ve.movieconcat;

import com.cm55.fx.Dialogs;
import com.cm55.fx.FileDropTarget;
import com.cm55.fx.Layout;
import com.cm55.fx.SplitPanel;
import com.cm55.fx.TitledPane;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Window2;
import com.cm55.ve.control.BaseWindow;
import com.cm55.ve.control.PlaybackControls;
import com.cm55.ve.control.PositionPanel;
import com.cm55.ve.media.MediaScreen;
import com.cm55.ve.media.MediaSession;
import com.cm55.ve.movie.concat.MovieListModel;
import com.cm55.ve.movie.concat.MovieListState;
import com.google.inject.Inject;

import java.io.File;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.Screen;

public class ConcatenatorPane extends BaseWindow {

  /** コントローラ */
  private MediaSession mediaController;

  /** 画面ペインのファクトリ */
  @Inject private MediaScreen.MediaScreenFactory mediaScreenFactory;
  /** コントローラのファクトリ */
  @Inject private MediaSession.MediaSessionFactory mediaControllerFactory;
  /** 下部パネルのファクトリ */
  @Inject private PositionPanel.PlayPanelFactory bottomFactory;
  /** 動画モデル */
  @Inject private MovieListModel movieListModel;
  /** 動画ファイルパネルのファクトリ */
  @Inject private MovieListPanel.MovieListPanelFactory movieListPanelFactory;
  /** 再生コントロールのファクトリ */
  @Inject private PlaybackControls.PanelFactory layoutFactory;
  /** 設定の読み書き */
  @Inject private MovieListState.MovieListStateStore settingFactory;
  /** 設定 */
  private MovieListState setting;
  private BorderPane root;

  @Override protected String title() { return "/mp4Concat"; }

  @Override
  protected Pane buildContent() {
    // 設定を読み込む
    setting = settingFactory.load();

    // プライマリ画面の表示領域のサイズです。
    Rectangle2D vb = Screen.getPrimary().getVisualBounds();
    // 動画スクリーン
    MediaScreen mediaScreen = mediaScreenFactory.create(environ, (int)vb.getWidth(), (int)vb.getHeight());


    // コントローラ
    mediaController = mediaControllerFactory.create(environ, mediaScreen);
    // This must come before movieListPanelFactory.create, because MovieListPanel.init takes its
    // player from environ.mediaControl.
    environ.mediaControl = mediaController.getControl();

    // リスト表示器を作成
    movieListModel.initialize(environ);
    MovieListPanel movieListPanel = movieListPanelFactory.create(environ, movieListModel);

    root = new BorderPane();
    root.setPadding(new Insets(5, 5, 5, 5));

    // 下部にコントロール
    root.setBottom(bottomFactory.create(environ).getContent());

    // 中央部
    Pane center = new Layout(null, mediaScreen.getPane(), layoutFactory.create(environ).getRoot()).getPane();
    // 右
    Pane right = new TitledPane("movie files", movieListPanel.getRoot());
    right.setPrefWidth(300);
    right.setMinWidth(100);
    // 中央
    SplitPanel mainSplitPane;
    root.setCenter((mainSplitPane = new SplitPanel(true, center, right).withWeights(1)).getPane());

    // 分割のための余白
    mainSplitPane.setSpacing(environ.spacing);

    // リストへの追加
    new FileDropTarget(mediaScreen.getPane()) {
      // Files dropped on the video area take the same path as drops on the list, so they are
      // sorted and are ignored while other work is running.
      @Override protected void filesDropped(List<File>files) {
        movieListPanel.addFiles(files);
      }
    };

    // 最後に設定を読み込み
    Platform.runLater(()->{
      if (setting.mainPartSizes != null) mainSplitPane.setSizes(setting.mainPartSizes);
      movieListPanel.restore(setting);
      // 再表示すべき最終状態が存在すれば
      if (setting.recoverState.hasMovies()) {
        if (Dialogs.declined(root, "Recover previous movie list to concatenate?\n以前の連結対象動画リストを再現しますか?")) return;
        // 再表示する
        movieListPanel.addFileArray(setting.recoverState.getMovies());
      }
    });

    // ウィンドウが閉じられるときに設定を保存する。
    addCloseAction(()->{
      // The current file list is saved even when it is empty, so a declined recovery replaces the
      // earlier list on the next start.
      setting.mainPartSizes = mainSplitPane.getSizes();
      movieListPanel.save(setting);
      setting.recoverState.setMovies(movieListPanel.getFiles());
      settingFactory.save(setting);
    });
    environ.titleProperty.set("[MOVIE CONCATENATOR]");
    return root;
  }

  /** 設定のためのクラス */
  @Serialized(version=-2660857925911028180L)
  public static class ConcatenatorSettings extends Window2 {}
  /**
   * The double cast through Class<?> is needed because ConcatenatorSettings.class cannot be cast
   * straight to the generic Class<T>.
   */
  @SuppressWarnings("unchecked")
  @Override protected <T extends Window2> Class<T> windowBoundsClass() {
    return (Class<T>)(Class<?>)ConcatenatorSettings.class;
  }

  @Override
  protected void onClose() {
    movieListModel.dispose();
    mediaController.release();
  }
}
