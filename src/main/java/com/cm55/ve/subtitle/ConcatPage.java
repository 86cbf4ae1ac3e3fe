/*
 * Builds the window that joins several subtitle files into one, with a video screen, a text editor
 * for the current subtitle, a playback toolbar, a timeline and a file list, all bound to a single
 * SubtitleModel. Components find each other through the environ registry, so the model and the
 * SubtitleController are registered before the panels that look them up are created. After the
 * method returns, a deferred task restores split sizes, column layout and, if the user agrees, the
 * previous movie, subtitle parts and output file. A close action writes the same state back and
 * then releases the media session.
 */
package com.cm55.ve.subtitle;

import com.cm55.fx.Dialogs;
import com.cm55.fx.FileDropTarget;
import com.cm55.fx.Layout;
import com.cm55.fx.SplitPanel;
import com.cm55.fx.TitledPane;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.TimedFile;
import com.cm55.ve.cache.Window2;
import com.cm55.ve.control.BaseWindow;
import com.cm55.ve.control.PositionPanel;
import com.cm55.ve.control.PlaybackControls;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.media.MediaScreen;
import com.cm55.ve.media.MediaSession;
import com.cm55.ve.subtitle.model.SubtitleController;
import com.cm55.ve.subtitle.model.SubtitleModel;
import com.cm55.ve.subtitle.model.SubtitleProjectState;
import com.cm55.ve.subtitle.view.SubtitleTimelineView;
import com.cm55.ve.search.SubFile;
import com.google.inject.Inject;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;

/**
 * 複数の字幕ファイルを1つに連結する
 */
public class ConcatPage  extends BaseWindow {

  /** メイン動画画面 */
  private MediaSession mediaSession;
  /** 動画画面生成用ファクトリ */
  @Inject private MediaScreen.MediaScreenFactory mediaScreenFactory;
  /** 動画再生セッション生成用ファクトリ */
  @Inject private MediaSession.MediaSessionFactory mediaSessionFactory;
  /** Play再生制御部生成用ファクトリ */
  @Inject private PositionPanel.PlayPanelFactory playPanelFactory;

  /** 1つの字幕編集画面 */
  @Inject private SubtitleArea.Factory subtitleAreaFactory;

  /** 現在編集中の字幕ファイルのリスト */
  @Inject private SubtitleListPanel.Factory subListPanelFactory;

  /** 連結する複数の字幕ファイル */
  @Inject private SubtitleModel.SubtitleModelFactory concatModelFactory;
  /** 連結する複数の字幕ファイル */
  private SubtitleModel concatModel;
  /** 字幕編集画面生成用ファクトリ */
  @Inject private SubtitleTimelineView.SubtitleTimelineViewFactory subtitlePanelFactory;
  /** 字幕編集時の動画操作パネル／ボタン */
  @Inject private PlaybackControls.PanelFactory toolbarFactory;

  /** 字幕同期制御は集中管理 */
  @Inject private SubtitleController subtitleController;

  @Override
  protected String title() { return "/subConcat"; }

  /** 本体Panel */
  private BorderPane root;

  /** 設定の読み書き */
  @Inject private SubtitleProjectState.ProjectStateProvider settingsFactory;

  /** 設定 */
  private SubtitleProjectState settings;

  /** 本体パネルを構築 */
  @SuppressWarnings("unused")
  @Override
  protected Pane buildContent() {

    // タイトル設定
    environ.titleProperty.set("[SUBTITLE CONCATENATING]");

    // 設定をロード
    settings = settingsFactory.load();

    // 再生画面を構築
    Rectangle2D vb = Screen.getPrimary().getVisualBounds();
    // The screen is sized from the primary screen's visual bounds; the int casts drop any
    // fractional pixels.
    MediaScreen mediaScreen = mediaScreenFactory.create(environ, (int)vb.getWidth(), (int)vb.getHeight());


    // 動画ファイルのドロップ
    new FileDropTarget(mediaScreen.getPane()) {
      @Override
      public void onDrop(File file) {
        // Drops are ignored while environ.ongoingTracker reports work in progress.
        if (!environ.ongoingTracker.isIdle()) return;
        environ.mediaControl.load(file);
        environ.titleProperty.set(file.getName());
      }
    };
    mediaSession = mediaSessionFactory.create(environ, mediaScreen);
    environ.mediaControl = mediaSession.getControl();


    // 連結する複数の字幕ファイル
    concatModel = concatModelFactory.create(environ);
    // Other components asking environ for a SubtitleModel by type receive this concatenation
    // model.
    environ.putByType(SubtitleModel.class, concatModel);

    // 全ての字幕のセッションを管理
    // 字幕同期は1つだけなので、どのような字幕編集コンポーネントも、実は1つのインスタンスを共有している。
    subtitleController.initialize(environ);
    // 字幕セッションをEnvironに格納
    environ.putByType(SubtitleController.class, subtitleController);

    // 現在編集中の字幕ファイルのリスト
    SubtitleListPanel subListPanel = subListPanelFactory.create(environ, concatModel);
    // SubtitleArea reaches this panel through environ when Ctrl+S is pressed, so it is registered
    // before the area is built.
    environ.putByType(SubtitleListPanel.class, subListPanel);

    // 字幕編集画面(共通)
    SubtitleArea subtitleArea = subtitleAreaFactory.create(environ, concatModel);
    environ.focusNode = subtitleArea.getTextArea();
    // Keeps the subtitle editor at least 60 pixels tall.
    subtitleArea.getNode().setMinHeight(60);

    root = new BorderPane();
    root.setPadding(new Insets(5,5,5,5));

    root.setBottom(playPanelFactory.create(environ).getContent());

    Region right =  new TitledPane("subtitle files", subListPanel.getNode());

    var screenSplitPane = new SplitPanel(false, mediaScreen.getPane(), subtitleArea.getNode())
        .withWeights(1);
    // The center stacks the screen/editor split with a box holding the playback toolbar and the
    // timeline view, and the timeline view is bound to concatModel.
    Region center = new Layout(
        null,
        screenSplitPane.getPane(),
        new VBox(
            toolbarFactory.create(environ).getRoot(),
            subtitlePanelFactory.create(environ, concatModel).getWrapper())
        ).getPane();
    screenSplitPane.setSpacing(environ.spacing);

    // The file list starts at 300 pixels wide and is given a minimum of 200.
    right.setMinWidth(200);
    right.setPrefWidth(300);

    var mainSplitPane = new SplitPanel(true, center, right)
        .withWeights(1);
    mainSplitPane.setSpacing(environ.spacing);

    root.setCenter(mainSplitPane.getPane());

    // Both deferred lambdas below capture this local, so they use the control created by this
    // session even if environ.mediaControl is reassigned later.
    MediaControl mediaControl = environ.mediaControl;

    // Runs on the FX thread after buildContent has returned root.
    Platform.runLater(() -> {
      // Sizes are null when nothing was saved before, and the splits then keep the weights given
      // above.
      if (settings.mainPartSizes != null) mainSplitPane.setSizes(settings.mainPartSizes);
      if (settings.screenPartSizes != null) screenSplitPane.setSizes(settings.screenPartSizes);

      subListPanel.applySetting(settings);

      if (settings.recoverState.isRecoverable()) {
        // Declining returns before any files are loaded, but the split sizes and column states
        // above have already been applied.
        if (Dialogs.declined(root, """
          Recover previous editing state?
          以前の編集状態を再現しますか?""")) return;

        TimedFile mps = settings.recoverState.movieState;
        mediaControl.loadAt(mps.getFile(), mps.time);
        environ.titleProperty.set(mps.getFile().getName());

        // Parts load in their stored order, and each offset is set after its file has loaded. A
        // part that fails to load is printed and skipped, and the remaining parts still load.
        Arrays.stream(settings.recoverState.getSubtitleParts()).forEach(part -> {
          try {
            SubFile subFile = concatModel.loadSubFile(part.subFile.getFile());
            subFile.setOffset(part.offset);
          } catch (Exception me) {
            me.printStackTrace();
          }
        });

        // Restoring the output file lets a later save() overwrite it instead of asking for a new
        // name.
        subListPanel.setFile(settings.recoverState.outputFile.getFile());
      }
    });

    // Saves the layout, the movie file and time, every subtitle file with its offset, and the
    // output file, then persists the settings. The media session is released last, after the movie
    // file and time have been read from the control.
    addCloseAction(() -> {

      settings.mainPartSizes = mainSplitPane.getSizes();
      settings.screenPartSizes = screenSplitPane.getSizes();

      subListPanel.saveSetting(settings);

      TimedFile mps = settings.recoverState.movieState;
      mps.setFile(mediaControl.getFile());
      mps.setTime(mediaControl.getTime());
      // Each loaded SubFile becomes one SubtitlePart holding its file and offset, in list order,
      // and this is the same order the restore code above loads them in.
      settings.recoverState.setSubtitleParts((SubtitleProjectState.SubtitlePart[])concatModel.getSubFiles().stream()
          .map(subFile -> new SubtitleProjectState.SubtitlePart(subFile.getFile(), subFile.getOffset()))
          .collect(Collectors.toList())
          .toArray(new SubtitleProjectState.SubtitlePart[0])
      );
      settings.recoverState.outputFile.setFile(subListPanel.getFile());

      settingsFactory.save(settings);

      mediaSession.release();
    });

    Platform.runLater(() -> {
      environ.requestFocus();
    });

    return root;
  }

  @Override
  public boolean canClose() {
    // A null warning means the model reports nothing unsaved, so the window closes without asking.
    String warning = concatModel.getUnsavedWarning();
    if (warning == null) return true;
    // Declining keeps the window open.
    if (Dialogs.declined(null, warning)) return false;
    return true;
  }

  @Override
  protected <T extends Window2> Class<T> windowBoundsClass() {
    // The raw cast lets the fixed ConcatPageInfo class satisfy the generic return type.
    return (Class)ConcatPageInfo.class;
  }

  /**
   * This empty Window2 subclass is the type that windowBoundsClass returns for this window.
   */
  @Serialized(version = 4294642977276516532L)
  public static class ConcatPageInfo extends Window2 {
  }

}
