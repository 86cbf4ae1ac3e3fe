/*
 * Builds the concatenator's file list panel: a table taken from MovieListModel, clear, remove and
 * write buttons, and a total-duration label. The factory gets an instance from the injector, which
 * fills the writer and notice fields, and then calls init. Changes to the table items or the
 * selection both call updateButtons. Button actions and dropped files are ignored while
 * environ.ongoingTracker is not idle, but addFileArray skips that check and the sorting.
 */
package com.cm55.ve.movieconcat;

import com.cm55.fx.ActionButton;
import com.cm55.fx.ButtonRow;
import com.cm55.fx.Dialogs;
import com.cm55.fx.FileDropTarget;
import com.cm55.fx.ItemList;
import com.cm55.fx.SelectionModel;
import com.cm55.fx.TableView;
import com.cm55.ve.util.TimeFormat;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.license.LicenseNotice;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.movie.concat.ConcatWriter;
import com.cm55.ve.movie.concat.MovieFile;
import com.cm55.ve.movie.concat.MovieListModel;
import com.cm55.ve.movie.concat.MovieListState;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class MovieListPanel {

  private AppEnvironment environ;
  private MediaControl player;
  private MovieListModel model;
  private BorderPane root;

  private ItemList<MovieFile> list;

  private SelectionModel<MovieFile> selection;

  private ActionButton clearButton;

  private ActionButton removeButton;

  private ActionButton writeButton;

  private Label totalLabel;

  TableView<MovieFile> table;

  /** ファクトリ */
  @Singleton public static class MovieListPanelFactory {

    @Inject private Provider<MovieListPanel> provider;

    /**
     * init must run before any other method, since it sets environ, player, model, table and
     * buttons. Injection happens first, so writer is ready when init calls writer.setup.
     */
    public MovieListPanel create(AppEnvironment environ,  MovieListModel movieListModel) {
      MovieListPanel panel = provider.get();
      panel.init(environ,  movieListModel);
      return panel;
    }
  }

  /** インジェクタを使用しない初期設定  */
  private void init(AppEnvironment environ, MovieListModel movieListModel) {
    this.environ = environ;
    player = environ.mediaControl;
    writer.setup(environ, movieListModel);

    root = new BorderPane();
    // ファイルドロップ対象
    new FileDropTarget(root) {
      @Override
      public void filesDropped(List<File> files) {// ファイルがドロップされたら
        addFiles(files);
      }
    };

    model = movieListModel;

    // initTable must run before the change listener and setCenter, because it assigns table and
    // list.
    initTable();
    root.setCenter(table.getNode());

    // リスト自体が変更されたら
    list.addChangeListener(v -> updateButtons());

    // 全クリア
    clearButton = new ActionButton("clear");
    // Each button starts disabled. updateButtons enables clear and write once the list has rows,
    // and enables remove once a row is selected.
    clearButton.setAction(b->{
      if (!environ.ongoingTracker.isIdle()) return;
      Dialogs.confirm(clearButton.getNode(),
          "Remove all movie files from the list\nすべての動画ファイルを除去します。", ()->{
            player.load((File)null);// プレイヤーのロードを開放
            selection.clearSelection();
            movieListModel.clearAll();
          });
    })
    .setEnabled(false);
    // １つ除去
    removeButton = new ActionButton("remove");
    removeButton.setAction(b->{
      if (!environ.ongoingTracker.isIdle()) return;
      Dialogs.confirm(removeButton.getNode(),
          "Remove this movie file from the list\nこの動画ファイルを除去します。", ()->{
            movieListModel.removeSelected();
          });
    })
    .setEnabled(false);
    // 書き込み
    writeButton = new ActionButton("write");
    writeButton.setAction(b->{
      // 他の処理が動作中なら何もしない
      if (!environ.ongoingTracker.isIdle()) return;
      // An unlicensed user sees the notice before every write, and the write goes ahead either
      // way.
      licenseNotice.warnIfUnlicensed(writeButton.getNode());
      writer.write(writeButton.getNode());
    })
    .setEnabled(false);
    // ボタン群
    ButtonRow buttons = new ButtonRow(
        clearButton.getNode(), removeButton.getNode(), writeButton.getNode()
        ).setSpacing(5);

    totalLabel = new Label();
    totalLabel.setText("");
    totalLabel.setAlignment(Pos.CENTER_LEFT);

    root.setBottom(new VBox(buttons.build(), totalLabel));
  }

  /** テーブルの作成 */
  private void initTable() {
    // The table and its items come from the model rather than being built here, so rows, selection
    // and getFiles all reflect the model's own table.
    table = model.getTableModel();

    list = table.getItems();

    table.addColumns(
        new TableView.TextColumn<MovieFile>("file name", c->TableView.NameFormatter.format(c.getName())).setWidth(200),
        new TableView.TextColumn<MovieFile>("duration", c->TableView.NameFormatter.format(c.getDurationText()))
        );

    selection = table.getSelectionModel();
    selection.addSelectionListener(v->updateButtons());

    // プレースホルダテキスト
    table.setPlaceholder(new Label("Drop movie mp4 files here.\nここに動画ファイル(mp4)をドロップしてください。"));

  }

  @Inject private ConcatWriter writer;

  @Inject private LicenseNotice licenseNotice;

  /**
   * Column states are restored only when some were saved; a null array keeps the default widths.
   */
  public void restore(MovieListState state) {
    TableView.ColumnState[] states = state.getColumnStates();
    if (states != null) table.setColumnStates(states);
  }

  public void save(MovieListState state) {
    state.setColumnStates(table.getColumnStates());
  }

  private void updateButtons() {
    // The total is the plain sum of every row's duration; durations of 1500 and 2500 give 4000
    // before TimeFormat formats it. An empty list shows the formatted zero.
    boolean someRows = (list.size() > 0);
    int selectedIndex = selection.getSelectedIndex();
    clearButton.setEnabled(someRows);
    removeButton.setEnabled(selectedIndex >= 0);
    writeButton.setEnabled(someRows);

    long total = 0;
    for (MovieFile file: list) total += file.getDuration();

    totalLabel.setText("Total Time:" + TimeFormat.format(total));
  }

  /** ファイルからのドロップ */
  public void addFiles(List<File> files) {
    // 現在の動作中は無視
    if (!environ.ongoingTracker.isIdle()) return;
    // The caller's list is sorted in place in File's natural order, so rows are added by path
    // rather than in drop order.
    Collections.sort(files);
    showAddErrors(files);
  }

  public void addFileArray(File[] files) {
    showAddErrors(Arrays.asList(files));
  }

  private void showAddErrors(List<File> files) {
    // A null result from the model means no errors and shows nothing; otherwise every error goes
    // on its own line in a single dialog.
    List<String> errors = model.addFiles(files);
    if (errors == null) return;
    StringBuilder s = new StringBuilder();
    for (String error: errors) {
      s.append(error + "\n");
    }
    Dialogs.showError(root, s.toString());
  }

  /** ファイル配列 */
  public File[] getFiles() {
    // Files are returned in table order; an empty list gives an empty array.
    return list.stream().map(r->r.getFile()).collect(Collectors.toList()).toArray(new File[0]);
  }

  public Region getRoot() {
    return root;
  }

}
