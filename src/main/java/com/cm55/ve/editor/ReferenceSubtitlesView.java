/*
 * Builds the panel that shows a reference subtitle list from a SubRefList model: a time and text
 * table, a clear button, a search toggle and two margin-second spinners. The factory gets an
 * injected instance and calls init. init builds the table and the toolbar before it registers the
 * list listener, because that listener uses the table, selection and searchToggle fields. Dropped
 * files go to listModel.loadFile. Selecting a row or a search hit seeks the MediaControl to the
 * slot's start. applySettings and saveSettings move column states and margins between ViewSettings
 * and the view.
 */
package com.cm55.ve.editor;

import com.cm55.fx.ActionButton;
import com.cm55.fx.ButtonRow;
import com.cm55.fx.Dialogs;
import com.cm55.fx.FileDropTarget;
import com.cm55.fx.IntSpinner;
import com.cm55.fx.ItemList;
import com.cm55.fx.Layout;
import com.cm55.fx.SelectionModel;
import com.cm55.fx.TableView;
import com.cm55.fx.TitledPane;
import com.cm55.fx.ToggleItem;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Window2;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.subslot.SubRefList;
import com.cm55.ve.subslot.ViewSettings;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.search.SearchEngine;
import com.cm55.ve.search.SearchWindow;
import com.cm55.ve.search.SubtitleFileLoader;
import com.cm55.ve.search.TextSlot;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;

import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

public class ReferenceSubtitlesView {

  // ======================================================================
  //
  // フィールド
  //
  // ======================================================================

  private MediaControl mediaControl;

  /**
   * Model that owns the slots shown in the table and receives the margin values; set in init
   * before createTable reads it.
   */
  private SubRefList listModel;

  private BorderPane root;

  /**
   * The list from listModel.getSlots(); the table, the row listener, the search engine and
   * updateVisibility all read this same list.
   */
  private ItemList<TextSlot> items;

  private SelectionModel<TextSlot> selection;

  @Inject
  private SubtitleFileLoader fileLoader;

  private TableView<TextSlot> table;

  private ToggleItem searchToggle;

  // 最大30秒
  private static final int MAX_START_SECONDS = 30;
  /**
   * Upper bounds of the start and end margin spinners, in seconds; both spinners start at 0.
   */
  private static final int MAX_END_SECONDS = 30;

  private AppEnvironment environment;

  private IntSpinner startSpinner;

  private IntSpinner endSpinner;

  @Inject
  private SearchWindow.SearchWindowFactory searchWindowFactory;

  /**
   * Created on the first press of the search toggle and kept; while it is non-null, further
   * presses create no new window.
   */
  private SearchWindow searchWindow;

  // ======================================================================
  //
  // ファクトリ
  //
  // ======================================================================

  @Singleton
  public static class ReferenceSubtitlesViewFactory {
    @Inject
    private Provider<ReferenceSubtitlesView> provider;

    /**
     * The SubRefList must already be registered in the environment under its type, because init is
     * handed whatever getByType returns.
     */
    public ReferenceSubtitlesView create(AppEnvironment environ) {
      ReferenceSubtitlesView view = provider.get();
      view.init(environ, environ.getByType(SubRefList.class));
      return view;
    }
  }

  // ======================================================================
  //
  // 初期化
  //
  // ======================================================================

  private void init(AppEnvironment environ, SubRefList listModel) {
    this.environment = environ;
    this.mediaControl = environ.mediaControl;

    root = new BorderPane();

    // 横方向を縮められないようにする
    root.setMinWidth(120);

    // drag target
    new FileDropTarget(root) {
      @Override
      public void onDrop(File file) {
        loadFile(file);
      }
    };

    this.listModel = listModel;
    // createTable runs first as an argument, so table, items and selection are assigned before the
    // toolbar and the listener below use them.
    root.setCenter(new Layout(null, createTable().getNode(), createToolbar()).getPane());

    // マージンの設定
    startSpinner = new IntSpinner(0, MAX_START_SECONDS, 0, this::setStartSeconds);
    endSpinner = new IntSpinner(0, MAX_END_SECONDS, 0, this::setEndSeconds);
    TitledPane marginPane = new TitledPane("margin seconds",
        new HBox(startSpinner.getNode(), endSpinner.getNode()));
    root.setBottom(marginPane);

    // A negative event index clears the selection and leaves the toggle as it was. Any other index
    // selects and scrolls to that row, then enables search only while the list has rows.
    listModel.addListener(e -> {
      if (e.index < 0) {
        selection.clearSelection();
      } else {
        selection.select(e.index);
        table.scrollTo(e.index);
        updateVisibility();
      }
    });
  }

  public void setHeights(double min, double pref) {
    root.setMinHeight(min);
    root.setPrefHeight(pref);
  }

  public void applySettings(ViewSettings setting) {
    TableView.ColumnState[] states = setting.getRefListColumns();
    // Column states are applied only when the settings hold some. The margins go both to the
    // spinners and straight to the model.
    if (states != null)
      table.setColumnStates(states);
    startSpinner.setValue(setting.getRefPreceding());
    endSpinner.setValue(setting.getRefSucceeding());
    listModel.setMarginBefore(setting.getRefPreceding());
    listModel.setMarginAfter(setting.getRefSucceeding());
  }

  /**
   * Saves the spinner values, so the stored margins are those shown to the user.
   */
  public void saveSettings(ViewSettings setting) {
    setting.setRefListColumns(table.getColumnStates());
    setting.setRefPreceding(startSpinner.getValue());
    setting.setRefSucceeding(endSpinner.getValue());
  }

  /**
   * Any Throwable from loading is printed and shown in an error dialog with its message instead of
   * propagating out of the drop handler.
   */
  private void loadFile(File file) {
    try {
      listModel.loadFile(file);
    } catch (Throwable ex) {
      ex.printStackTrace();
      Dialogs.showError(root, ex.getMessage());
    }
  }

  /**
   * Spinner callbacks; each change of a spinner value is passed to the model's margin.
   */
  private void setStartSeconds(int sec) {
    listModel.setMarginBefore(sec);
  }

  private void setEndSeconds(int sec) {
    listModel.setMarginAfter(sec);
  }

  // ======================================================================
  //
  // 字幕リストテーブル
  //
  // ======================================================================

  private TableView<TextSlot> createTable() {
    table = new TableView<>();
    // Columns bind to each slot's startBinding and textProperty, so cells follow changes to those
    // values.
    table.addColumns(new TableView.TextColumn<TextSlot>("time", t -> t.startBinding),
        new TableView.TextColumn<TextSlot>("text", t -> t.textProperty).setWidth(200));

    table.setItems(items = listModel.getSlots());
    selection = table.getSelectionModel();

    // 行を選択すると、ビデオが該当時間にジャンプするようにする
    selection.addIndexListener(index -> {
      if (index < 0)
        return;
      TextSlot subSlot = items.get(index);
      mediaControl.seek(subSlot.getTimeSpan().getStart());
    });

    table.setPlaceholder(new Label("Drop sbv or srt files here for reference.\n"
        + "ここに参照用の字幕ファイル(sbv, srt)をドロップしてください。"));

    return table;
  }

  // ======================================================================
  //
  // ツールバー
  //
  // ======================================================================

  private Region createToolbar() {

    ActionButton clearButton = new ActionButton("clear", e -> listModel.clear());

    // The toggle starts disabled until updateVisibility sees rows. The first press builds a search
    // window over items; a hit seeks only if it is still found in items. The window's ready
    // property is set true and then bound to the toggle, so the toggle follows that property
    // afterwards.
    searchToggle = new ToggleItem("search", b -> {
      if (searchWindow != null)
        return;
      searchWindow = searchWindowFactory.create("Search in reference subtitles", searchToggle.getNode(),
          SearchEngine.ofSlots(items, subSlot -> {
            int index = items.indexOf(subSlot);
            if (index < 0)
              return;
            mediaControl.seek(subSlot.getTimeSpan().getStart());
          }), ReferenceSearchWindow.class);
      searchWindow.readyProperty().set(true);
      searchToggle.bind(searchWindow.readyProperty());
    }).setEnabled(false);

    // ツールバー
    return new ButtonRow(clearButton.getNode(), searchToggle.getNode()).setSpacing(5).build();
  }

  @Serialized(version = -6184966414390455507L)
  public static class ReferenceSearchWindow extends Window2 {
    /**
     * Bounds record for the search window, 300 by 400 by default; width and height are set before
     * initialize is called.
     */
    public ReferenceSearchWindow() {
      width = 300;
      height = 400;
      initialize();
    }
  }

  private void updateVisibility() {
    boolean someRows = (items.size() > 0);
    searchToggle.setEnabled(someRows);
  }

  public Pane getPane() {
    return root;
  }
}
