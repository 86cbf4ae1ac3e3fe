/*
 * Builds the reference pane: a wrapped, editable text editor with a search toggle, a file bar and
 * two option checkboxes. This pane does not push its own scroll position; EditingArea scrolls it
 * through the package-visible textEditor field. The sync checkbox is bound to the shared "SYNC"
 * property, so toggling it drives EditingArea's listener. The web-search checkbox gates a
 * mouse-release filter that hands the selection to a WebSearcher, whose searchFor sends text to
 * the SearchRunner registered in the environment. Saving only writes to the file already set in
 * the file bar; there is no Save New here.
 */
package com.cm55.ve.editor2;

import com.cm55.fx.CheckItem;
import com.cm55.fx.Dialogs;
import com.cm55.fx.FileDropTarget;
import com.cm55.fx.ButtonRow;
import com.cm55.fx.TextEditor;
import com.cm55.fx.BorderRow;
import com.cm55.fx.TitledPane;
import com.cm55.fx.ToggleItem;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.SettingsManager;
import com.cm55.ve.cache.Window2;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.control.OutputFileChooser;
import com.cm55.ve.license.LicenseNotice;
import com.cm55.ve.search2.SearchRunner;
import com.cm55.ve.util.WebSearcher;
import com.cm55.ve.util.TextFileReader;
import com.cm55.ve.util.TextFileWriter;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;

public class ReferenceArea {

    /**
     * Package-visible so EditingArea can scroll it to match its own caret or top line.
     */
    TextEditor textEditor;

    @Inject
    private TextFileReader fileReader;

    @Inject
    private SettingsManager appSettings;

    private TitledPane panel;

    private CheckItem syncCheck,webSearchCheck;

    @Inject
    private TextFileWriter fileWriter;

    /**
     * Raised by the editor's modified listener and cleared after a successful load or save;
     * TranslatorView.canClose and the drop handler read it.
     */
    private SimpleBooleanProperty modified = new SimpleBooleanProperty();

    private OutputFileChooser refFileBar;

    @Inject
    private SearchWindow.SearchWindowFactory searchWindowFactory;

    private SearchWindow searchWindow;

    @Inject
    private LicenseNotice history;

    private ToggleItem searchButton;

    public boolean isModified() {
        return modified.get();
    }

    public void initialize(AppEnvironment environment) {

         textEditor = new TextEditor()
                .setWrapText(true)
                .setFontSize(appSettings.getSettings().editFontSize)
                .setModifiedListener(r->modified.set(true));

        // Ctrl+F creates the search window on first use and sets it shown on every press; other
        // keys are left to the text area.
        textEditor.getTextArea().setOnKeyPressed(e-> {
            if (!e.isControlDown()) return;

            if (e.getCode() == KeyCode.F) {
                openSearch();
                searchWindow.getShownProperty().set(true);
                return;
            }
        });

        new FileDropTarget(textEditor.getTextArea()) {
            @Override
            public void onDrop(File file) {
                // 変更があって、無視しないなら終了
                if (isModified() && Dialogs.declined(textEditor.getTextArea(),
                    "There's unsaved modifications, ignore it?\n未セーブの変更がありますが、無視します。")) {
                    return;
                }
                openFile(file);
            }
        };

        setupSearcher(environment);

        // Only the press that creates the window sets it shown here. Later presses act through the
        // binding that openSearch makes to the toggle.
        searchButton = new ToggleItem("search", selected -> {
            if (openSearch()) searchWindow.getShownProperty().set(true);
        });

        // The file bar follows the modified flag; its action writes back to the current file.
        refFileBar = new OutputFileChooser().bindTo(modified)
                .setAction(t->saveToRefFile());

        // Requires a SimpleBooleanProperty under "SYNC"; TranslatorView puts one there before
        // calling initialize.
        syncCheck = new CheckItem("Synchronize View Position").bind((SimpleBooleanProperty)environment.get("SYNC"));

        webSearchCheck = new CheckItem("Enable Web Search/Dictionary");

        BorderPane bp = new BorderPane();
        bp.setCenter(textEditor.getRegion());
        ButtonRow checks = new ButtonRow(syncCheck.getNode(), webSearchCheck.getNode())
            .setSpacing(5);
        // Nested rows: the search toggle and file bar on one side, the option checkboxes on the
        // other.
        BorderRow bottomPanes = new BorderRow(
            new BorderRow(
                new TitledPane("search", searchButton.getNode()),
                refFileBar.getPane(),
                null
            ).getPane(),
            new TitledPane("options", checks.build()),
            null
        );
        bp.setBottom(bottomPanes.getPane());

        panel = new TitledPane("reference area", bp);
    }



    /** 検索ウィンドウをまだ開いていないなら開く */
    private boolean openSearch() {
        if (searchWindow != null) return false; // 生成済み

        // Selecting a result highlights the match and moves the caret to its end, e.g. offset 4
        // with "dog" selects 4..7 and scrolls to the caret's line.
        searchWindow = searchWindowFactory.create("Reference Area Search", textEditor, new SearchAdapter(ReferenceWindowBounds.class) {
            @Override
            public void onFound(String word, SearchMatch found) {
                int end = found.offset + word.length();
                textEditor.setCaretPosition(end);
                textEditor.select(found.offset, end);
                textEditor.scrollToLine(textEditor.getCaretLine());

            }
        });
        searchButton.bind(searchWindow.getShownProperty());
        return true;
    }

    /**
     * The callbacks give WebSearcher read access to this editor's selection, caret and text, plus
     * the ability to change the selection, and route its query to the shared SearchRunner.
     */
    private void setupSearcher(AppEnvironment environment) {

        WebSearcher searcher = new WebSearcher(new WebSearcher.Callbacks() {

                @Override
                public String getSelectedText() {
                    return textEditor.getTextArea().getSelectedText();
                }

                @Override
                public int getCaretPosition() {
                    return textEditor.getTextArea().getCaretPosition();
                }

                @Override
                public void selectRange(int s, int e) {
                    textEditor.getTextArea().selectRange(s, e);
                }

                @Override
                public String getText() {
                    return textEditor.getTextArea().getText();
                }

                @Override
                public void searchFor(String text) {
                    // Looked up at each call, so a SearchRunner must be registered by type in the
                    // environment before the first search; TranslatorView registers one in
                    // buildContent.
                    environment.getByType(SearchRunner.class).setQuery(text);
                }
            });

        // Each mouse release while the checkbox is on moves focus and hands the selection to the
        // searcher, even if nothing was selected. A filter, because the text area's own mouse
        // handling consumes the release before a handler would see it.
        textEditor.getTextArea().addEventFilter(MouseEvent.MOUSE_RELEASED, (t) -> {
            if (!webSearchCheck.isSelected()) return;
            environment.requestFocus();
            searcher.search();
        });
    }

    /**
     * On a read error nothing changes and an error dialog is shown. The jump to the first line is
     * posted with runLater, so it runs after the current event has been handled.
     */
    private void openFile(File file) {
        try {
            textEditor.setText(fileReader.read(file));
            refFileBar.setFile(file);
            modified.set(false);
            Platform.runLater(()-> textEditor.scrollToLine(0));
        } catch (IOException ie) {
            Dialogs.showError(null, ie.getMessage());
        }
    }


    /**
     * With no file set this returns silently. A failed write shows an error and leaves the
     * modified flag set.
     */
    private void saveToRefFile() {
        File file = refFileBar.getFile();
        if (file == null) return;
        history.warnIfUnlicensed(refFileBar.getPane());
        try {
            fileWriter.write(file, textEditor.getText());
            modified.set(false);
        } catch (IOException ie) {
            Dialogs.showError(null, ie.getMessage());
        }
    }

    /**
     * Only the web-search option is restored here; files are loaded later in applySettings, and
     * only if the user accepts the restore.
     */
    public void loadSettings(TranslatorSetting setting) {
        webSearchCheck.setSelected(setting.webSearch);
    }


    public void applySettings(TranslatorSetting setting) {
        openFile(setting.refFile.getFile());
    }


    /**
     * Saves the current reference file and the web-search checkbox state for the next session.
     */
    public void storeSettings(TranslatorSetting setting) {
        setting.refFile.setFile(refFileBar.getFile());
        setting.webSearch = webSearchCheck.isSelected();
    }


    public Region getPanel() {
        return panel;
    }

    /**
     * Default 300×400 bounds for the reference pane's search window, passed to SearchWindow
     * through SearchAdapter.
     */
    @Serialized(version = 7657069992812276643L)
    public static class ReferenceWindowBounds extends Window2 {

        {
            width = 300;
            height = 400;
            initialize();
        }

    }

}
