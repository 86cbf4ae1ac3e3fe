/*
 * Case-insensitive text search over a bound editor. Enter in the field runs a search and lists
 * each match with its offset and an excerpt. Picking a row calls the adapter's onFound and, 200 ms
 * later, moves focus back to the focus target's window and node. Once a word has been searched,
 * edits to the text re-run it after a one-second delay, with edits during that wait merged into
 * one run. bind and setFocusTarget must be called before any search or selection, because
 * runSearch reads textArea and the selection handler uses engine and focusTarget.
 */
package com.cm55.ve.editor2;

import com.cm55.fx.ItemList;
import com.cm55.fx.Layout;
import com.cm55.fx.SelectionModel;
import com.cm55.fx.TableView;
import com.cm55.fx.TextEditor;
import com.cm55.ve.util.Delayer;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;

public class SearchPanel {

    @Inject
    private Delayer searchExecutor;

    /** 検索テキストフィールド */
    private TextField searchField = new TextField();

    /** 検索結果表 */
    private TableView<SearchAdapter.SearchMatch> resultTable;

    /** 検索状況表示ラベル */
    private Label statusLabel;

    /** 検索結果選択モデル */
    private SelectionModel<SearchAdapter.SearchMatch> resultSelection;

    private ItemList<SearchAdapter.SearchMatch> resultList;

    /** 検索エンジン */
    private SearchAdapter engine;

    /** フォーカス時に選択される */
    private Node focusTarget;

    /** ルート */
    private Pane root;

    private TextEditor textArea;

    public SearchPanel() {

        searchField.setMinWidth(200);
        // Only Enter triggers a search; typing alone never does.
        searchField.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) { if (e.getCode() == KeyCode.ENTER) searchFromField(); }});

        resultTable = new TableView<SearchAdapter.SearchMatch>();
        resultTable.setPlaceholder(new Label("Enter a word and hit ENTER key.\n検索文字列を入力し、ENTERを押してください。" ));
        resultTable.addColumns(new TableView.Column[] {
            new TableView.TextColumn<SearchAdapter.SearchMatch>("text", t -> TableView.TextCell.of(t.line))
            .setWidth(600)
        });
        resultList = resultTable.getItems();
        resultSelection = resultTable.getSelectionModel();
        // A negative index means no row is selected, for example after the list is cleared, and is
        // ignored. The adapter call and the delayed refocus run on the FX thread via runLater.
        resultSelection.addSelectionListener(i -> {
            if (i < 0) return;
            Platform.runLater(()-> {
                engine.onFound(searchWord, resultList.get(i.intValue()));
                searchExecutor.delay(200, ()-> Platform.runLater(()->{
                    focusTarget.getScene().getWindow().requestFocus();
                    focusTarget.requestFocus();
                }));
            });
        });

        root = new Layout(
            searchField,
            resultTable.getNode(),
            statusLabel = new Label("")
        ).getPane();

    }

    /** パネルを返す */
    Pane getRoot() { return root; }

    /** 検索対象のテキストエリアと、検索エンジンとを結びつける */
    void bind(TextEditor textEditor, SearchAdapter searchEngine) {

        this.textArea = textEditor;

        // エンジン設定
        this.engine = searchEngine;

        // テキストが編集されたら再検索をスケジューリング
        textEditor.getTextArea().textProperty().addListener((observable, oldValue, newValue)-> scheduleSearch());
    }

    /**
     * フォーカス時に選択される
     * @param node　フォーカス時に選択されるノード
     */
    void setFocusTarget(Node node) {
        this.focusTarget = node;
    }

    /** 検索結果をクリアする */
    public void clearResults() {
        resultList.clear();
        searchField.clear();
        statusLabel.setText("");
    }

    /** フィールドの値を検索語としてセットし、検索を実行する */
    private void searchFromField() {
        // The word is stored even when empty, and an empty word also stops edit-triggered
        // re-searches, because scheduleSearch checks it.
        searchWord = searchField.getText();
        if (searchWord.length() == 0) {
            statusLabel.setText("no words to search");
            return;
        }
        runSearch();
    }

    private String searchWord;
    /**
     * 検索語でテキストを検索し、結果を表示する。
     */
    private void runSearch() {

        // Matches are found on lowercased copies and do not overlap: after each hit the search
        // resumes past its end. For example, "aa" in "aaaa" gives offsets 0 and 2, not 1 or 3.
        List<SearchAdapter.SearchMatch> founds = new ArrayList<>();

        if (searchWord != null && searchWord.length() > 0) {
            String text =textArea.getTextArea().getText();
            String lowerWord = searchWord.toLowerCase();
            String lowerText = text.toLowerCase();

            int findStart = 0;
            while (true) {
                int foundIndex = lowerText.indexOf(lowerWord, findStart);
                if (foundIndex < 0) break;
                findStart = foundIndex + lowerWord.length();
                founds.add(new SearchAdapter.SearchMatch(foundIndex, excerptAt(text, foundIndex)));
            }
        }
        // The list is replaced as a whole, and the status reads "0 hits" when nothing matched.
        resultList.clear();
        resultList.addAll(founds);
        statusLabel.setText(founds.size() + " hits");
    }

    /**
     * Returns at most 40 characters from index, fewer near the end. For example, with a text of
     * length 50, index 20 yields 30 characters and index 5 yields 40 (5..45).
     */
    private String excerptAt(String text, int index) {
        int length = text.length();

        final int getLen;
        if (length - index < 40) {
            getLen = length - index;
        } else {
            getLen = 40;
        }

        return text.substring(index, index + getLen);
    }

    /**
     * Only one delayed search is pending at a time, and edits made while it waits add none. For
     * example, five keystrokes within a second produce a single search about one second after the
     * first, run on the text as it is then.
     */
    private boolean searchPending;
    private void scheduleSearch() {
        // 意味のある検索ではない場合、中断
        if (searchWord == null || searchWord.length() == 0) return;
        // 待機条件
        if (searchPending) return;
        searchPending = true;
        searchExecutor.delay(1000, ()-> {
            searchPending = false;
            runSearch();
        });
    }

}
