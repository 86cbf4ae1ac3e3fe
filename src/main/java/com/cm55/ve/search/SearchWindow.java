/*
 * Dialog that lets the user type words, run a Searcher and jump to a chosen hit. The factory takes
 * an injected instance and calls setUp, which gives the searcher and owner window to the injected
 * SearchPane and sets the stage owner, title and style. Showing resets the pane, restores saved
 * bounds for the given class and raises the ready flag. Closing saves bounds and hides the window.
 * In the pane, Enter runs the search and fills the table, and picking a row calls the searcher's
 * select, then clears the selection and refocuses the owner.
 */
package com.cm55.ve.search;

import com.cm55.fx.Dialog2;
import com.cm55.fx.ItemList;
import com.cm55.fx.Layout;
import com.cm55.fx.SelectionModel;
import com.cm55.fx.TableView;
import com.cm55.ve.cache.Window2;
import com.cm55.ve.cache.WindowBoundsController;
import com.cm55.ve.search.Searcher.SearchHit;
import com.cm55.ve.style.StyleManager;
import com.cm55.ve.util.Delayer;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

/**
 * 時間範囲を持つファイルに対する検索を提供する。
 */
public class SearchWindow extends Dialog2 {

  /**
   * SearchWindowを生成するためのFactory
   */
  @Singleton
  public static class SearchWindowFactory {

    @Inject private Provider<SearchWindow> provider;
    /**
     * 検索ウィンドウを生成する。
     */
    public SearchWindow create(
        String title, Node node, Searcher searcher, Class<? extends Window2> boundsClass) {
      // The provider fills the injected fields. setUp must follow before the window is shown,
      // since the pane needs a searcher and an owner.
      SearchWindow searchWindow = provider.get();
      searchWindow.setUp(title, node, searcher, boundsClass);
      return searchWindow;
    }

  }

  @Inject
  private WindowBoundsController<Window2> boundsStore;

  @Inject private StyleManager styleManager;

  /**
   * 画面構成
   */
  @Inject private SearchPane searchPane;
  private Class<? extends Window2> boundsClass;

  /**
   * セットアップする
   */
  private void setUp(
      String title, Node node, Searcher searcher, Class<? extends Window2> boundsClass) {

    this.boundsClass = boundsClass;
    searchPane.setSearcher(searcher);
    // The node must already sit in a scene shown in a window, because that window becomes both the
    // pane's focus target and the stage owner.
    searchPane.setOwner(node.getScene().getWindow());
    contentHolder.setContent(searchPane.getRoot());

    // タイトルを設定
    stage.initOwner(node.getScene().getWindow());
    stage.setTitle(title);
    stage.setResizable(true);

    styleManager.applyStyle(stage);

    searchPane.searcher = searcher;
  }

  /**
   * 起動する
   */
  @SuppressWarnings("unchecked")
  @Override protected void doShow() {
    // Each show starts from an empty field, table and status line.
    searchPane.reset();
    // Unchecked cast: boundsClass was kept as Class<? extends Window2>, and only the class object is passed
    // on.
    boundsStore.attachStage(stage, (Class<Window2>) boundsClass);
    ready.set(true);
  }

  @Override
  protected void doClose() {
    // Bounds are saved before hiding, so the size and position at close are what get stored.
    boundsStore.saveBounds();
    window.hide();
  }

  /**
   * 検索内容をクリアする
   */
  public void clear() {
    searchPane.reset();
  }

  /**
   * 動作しているかどうかを取得する
   */
  public SimpleBooleanProperty readyProperty() {
    return ready;
  }

  public static class SearchPane {

    @Inject private Delayer delayer;

    private TextField searchField = new TextField();

    /** 検索結果の表示テーブル */
    private TableView<SearchHit> resultTable;
    private Label statusLabel;
    private SelectionModel<SearchHit> selectionModel;
    private ItemList<SearchHit> items;
    private Searcher searcher;

    private Window owner;

    private Pane root;

    public SearchPane() {
      searchField.setMinWidth(200);

      // 入力フィールドでキー操作
      searchField.setOnKeyPressed(new EventHandler<KeyEvent>() {
        @Override public void handle(KeyEvent event) {
          handleKey(event);
        }
        public void handleKey(KeyEvent event) {
          // Only Enter acts; other keys are left to the text field.
          if (event.getCode() == KeyCode.ENTER) {
            search();
            return;
          }
        }
      });

      // テーブルの生成
      resultTable = new TableView<>();
      // プレースホルダー
      resultTable.setPlaceholder(new Label(
          "Enter space separated words and hit ENTER key.\n" +
              "空白区切りの検索文字列を入力し、ENTERを押してください。"));

      // 列
      TableView.TextColumn<SearchHit> timeColumn = new TableView.TextColumn<>("time", t->TableView.NameFormatter.format(t.getTime()));
      TableView.TextColumn<SearchHit> textColumn = new TableView.TextColumn<SearchHit>("text", t->TableView.NameFormatter.format(t.getText())).setWidth(200);
      resultTable.addColumns(timeColumn, textColumn);

      // アイテム
      items = resultTable.getItems();

      selectionModel = resultTable.getSelectionModel();
      // The listener gets the selected row index; the guard below drops negative indexes, such as
      // when no row is selected.
      selectionModel.addSelectionListener(index -> {

        // 念のための無選択チェック
        if (index < 0) return;

        // 次回のアイドルタイムに処理する
        Platform.runLater(() -> {
          // Run later so the selection event finishes before the searcher's callback acts on the
          // chosen hit.
          searcher.select(items.get(index.intValue()));
          // After a delay of 200 the selection is cleared, so clicking the same row again counts
          // as a new selection, and focus goes back to the owner window.
          delayer.delay(200, () -> {
            // 選択解除
            selectionModel.clearSelection();
            // 自分にフォーカスを戻す
            owner.requestFocus();
          });
        });

      });

      // Field on top, then the results table, then the status label, which is assigned inline for
      // later messages.
      root = new Layout(
          searchField, //
          resultTable.getNode(), //
          statusLabel = new Label("") //
      ).getPane();

    }

    Pane getRoot() {
      return root;
    }

    void setSearcher(Searcher searcher) {
      this.searcher = searcher;
    }

    void setOwner(Window window) {
      this.owner = window;
    }

    /**
     * リセット時の内容クリア
     */
    public void reset() {
      items.clear();
      searchField.clear();
      statusLabel.setText("");

    }

    /**
     * 指定された検索文字列で検索を行う。
     */
    private void search() {

      String string = searchField.getText();
      // There are two guards: empty text stops here, while text of only blanks passes this check
      // but splits to nothing below, e.g. "   " gives no words.
      if (string.length() == 0) {
        statusLabel.setText("no words to search");
        return;
      }
      String[] words = splitWords(string);
      if (words.length == 0) {
        statusLabel.setText("no words to search");
        return;
      }

      // 文字列のリスト
      List<SearchHit> founds = searcher.search(words);

      // The table is replaced, not appended to, and the status shows the count, such as "3 hits".
      items.clear();
      items.addAll(founds);
      statusLabel.setText(founds.size() + " hits");
    }

    /**
     * 文字列を指定された区切り（空白文字を区切りとする）でスプリットしてString配列にする
     */
    String[] splitWords(String string) {

      // String[]に変換し、文字列の非区切りのみの部分だけを取得する。
      return Arrays.stream(string.split("[\\s　]+")).filter(s->s.length() > 0).collect(Collectors.toList()).toArray(new String[0]);
    }
  }
}
