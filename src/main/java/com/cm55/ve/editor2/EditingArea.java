/*
 * Builds the editable pane of the translator window: a text editor filling a custom pane, with a
 * bottom row holding a search toggle, a file bar, a Save New button and a help button. Caret moves
 * and scrolls in this editor are forwarded to the reference area's editor through
 * scrollReferenceTo, but only while the shared "SYNC" property is true. The modified flag is
 * raised by the editor's modified listener, cleared after a successful load or write, and bound
 * into the file bar. initialize must run before getPanel, applySettings or storeSettings, because
 * it creates the editor and the file bar. The search window is created lazily on the first Ctrl+F
 * or search-toggle use.
 */
package com.cm55.ve.editor2;

import com.cm55.fx.ActionButton;
import com.cm55.fx.Dialogs;
import com.cm55.fx.FileChooserBuilder;
import com.cm55.fx.FileDropTarget;
import com.cm55.fx.TextEditor;
import com.cm55.fx.BorderRow;
import com.cm55.fx.TitledPane;
import com.cm55.fx.ToggleItem;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.SettingsManager;
import com.cm55.ve.cache.Serializer;
import com.cm55.ve.cache.Window2;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.control.HelpButton;
import com.cm55.ve.control.OutputFileChooser;
import com.cm55.ve.license.LicenseNotice;
import com.cm55.ve.util.TextFileReader;
import com.cm55.ve.util.TextFileWriter;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

public class EditingArea {

    /**
     * Created in initialize; until then every method that touches the editor would fail with a
     * NullPointerException.
     */
    private TextEditor textEditor;

    @Inject
    private TextFileReader fileReader;

    @Inject
    private TextFileWriter fileWriter;

    @Inject
    private SettingsManager appSettings;

    private TitledPane panel;

    private OutputFileChooser fileBar;

    private ReferenceArea referenceArea;

    /**
     * True once the editor reports a change; false again only after openFile or a successful
     * saveToFile. TranslatorView.canClose and the drop handler read it through isModified.
     */
    private SimpleBooleanProperty modified = new SimpleBooleanProperty();
    /**
     * The same property object that TranslatorView registers under "SYNC" and that ReferenceArea's
     * checkbox is bound to, so toggling the checkbox reaches this pane too.
     */
    private BooleanProperty syncEnabled;


    private AppEnvironment environment;

    @Inject
    private SearchWindow.SearchWindowFactory searchWindowFactory;

    /**
     * Null until showSearchWindow first runs; showSearchWindow uses that null as its "not yet
     * created" test.
     */
    private SearchWindow searchWindow;

    @Inject
    private LicenseNotice history;

    private ActionButton saveButton;
    private ToggleItem searchButton;

    @Inject private EditingAreaSetting.EditingAreaSettingFactory settingFactory;

    public void initialize(AppEnvironment environment, ReferenceArea referenceArea) {

        this.environment = environment;
        this.referenceArea = referenceArea;

        // The environment must already hold a BooleanProperty under "SYNC", or this cast or the
        // listener call fails. When sync is turned on, the reference view jumps to this editor's
        // caret line; when it is turned off, scrollReferenceTo returns at once.
        syncEnabled = (BooleanProperty)environment.get("SYNC");
        syncEnabled.addListener((observable, oldValue, newValue)-> syncViewToCaretLine());

        // Caret moves sync by caret line, scrolls sync by top visible line, and any edit raises
        // the modified flag.
        textEditor = new TextEditor()
                .setCaretListener(r->onCaretMoved())
                .setFontSize(appSettings.getSettings().editFontSize)
                .setModifiedListener(r->modified.set(true))
                .setScrollListener(r -> onScrolled())
                ;

        // Only Ctrl combinations are handled here; all other keys go on to the text area. Ctrl+F
        // sets the window shown on every press, not only the first, so it also reopens a window
        // that was closed.
        textEditor.getTextArea().setOnKeyPressed(e-> {
            if (!e.isControlDown()) return;

            if (e.getCode() == KeyCode.F) {
                showSearchWindow();
                searchWindow.getShownProperty().set(true);
                return;
            }

            if (e.getCode() == KeyCode.S) {
                save();
                return;
            }
        });

        Region editorRegion = textEditor.getRegion();
        environment.focusNode = textEditor.getTextArea();

        Button setButton = new Button("set");
        setButton.setOnAction(e-> System.out.println("set"));

        // layoutChildren stretches the editor over the whole pane and pins the button 20 px from
        // the right edge and 10 px from the bottom. For example, an 800×600 pane with a 40×25
        // button places the button at (740, 565).
        Pane pane = new Pane() {
            @Override
            public void layoutChildren() {
                super.layoutChildren();
                double w = getWidth();
                double h = getHeight();
                editorRegion.relocate(0, 0);
                editorRegion.resize(w, h);
                setButton.relocate(w - setButton.getWidth() - 20, h - setButton.getHeight() - 10);
            }
        };
        pane.getChildren().addAll(editorRegion, setButton);

        // When nothing is modified the dialog is skipped and the dropped file replaces the current
        // text directly.
        new FileDropTarget(textEditor.getTextArea()) {
            @Override
            public void onDrop(File file) {
                // 変更があって、無視しないなら終了
                if (modified.get() && Dialogs.declined(editorRegion,
                        "There's unsaved modifications, ignore it?\n未セーブの変更がありますが、無視します。")) {
                    return;
                }
                openFile(file);
            }
        };

        // Only the press that creates the window applies the selection here. After that
        // showSearchWindow returns false, and the toggle works through the binding made when the
        // window was created.
        searchButton = new ToggleItem("search", selected -> {
            if (showSearchWindow()) {
                searchWindow.getShownProperty().set(selected);
            }
        });

        saveButton = new ActionButton("Save New", t -> saveAs());

        // The file bar follows the modified flag, and its action writes to the current file or
        // falls back to Save New.
        fileBar = new OutputFileChooser()
                .bindTo(modified)
                .setAction(t -> save())
                ;

        BorderPane bp = new BorderPane();
        bp.setCenter(pane);
        bp.setBottom(new BorderRow(
                new TitledPane("search", searchButton.getNode()),
                fileBar.getPane(),
                new HBox(
                    new TitledPane("save new", saveButton.getNode()),
                    new TitledPane("help", new HelpButton(environment).getButton())
                )
        ).getPane());

        panel = new TitledPane("editing area", bp);

    }

    /**
     * Returns true only on the call that creates the window. onFound selects the match and moves
     * the caret to its end. For example, "cat" found at offset 10 selects 10..13, puts the caret
     * at 13 and scrolls to the caret's line.
     */
    private boolean showSearchWindow() {
        // ウィンドウが生成済みなら何もしない
        if (searchWindow != null) return false;
        searchWindow = searchWindowFactory.create("Editing Area Search", textEditor, new SearchAdapter(EditingWindowBounds.class) {
            @Override
            public void onFound(String word, SearchMatch found) {
                int end = found.offset + word.length();
                textEditor.setCaretPosition(end);
                textEditor.select(found.offset, end);
                textEditor.scrollToLine(textEditor.getCaretLine());
            }

        });
        // From here on the toggle is tied to the window's shown property.
        searchButton.bind(searchWindow.getShownProperty());
        return true;
    }

    public boolean isModified() {
        return modified.get();
    }

    private void syncViewToCaretLine() {
        int line = textEditor.getCaretLine();
        scrollReferenceTo(line);
    }


    /**
     * The scroll is posted with Platform.runLater, so it runs after the current event handling
     * completes rather than inside the caret or scroll callback.
     */
    private void scrollReferenceTo(int line) {
        if (!syncEnabled.get()) return;
        Platform.runLater(()-> referenceArea.textEditor.scrollToLine(line));
    }

    private void onCaretMoved() {
        syncViewToCaretLine();
    }

    /**
     * Scroll sync uses the top visible line, while caret sync uses the caret's line, so the two
     * can place the reference view differently.
     */
    private void onScrolled() {
        scrollReferenceTo(textEditor.getTopLine());
    }

    /**
     * If reading throws, setText is never reached, so the text, file bar, title and flag all stay
     * as they were. The flag is cleared after setText so that it ends false even if loading the
     * text fired the modified listener.
     */
    private void openFile(File file) {
        try {
            textEditor.setText(fileReader.read(file));
            fileBar.setFile(file);
            environment.titleProperty.set(file.getName());
            modified.set(false);
        } catch (IOException ie) {
            Dialogs.showError(null, ie.getMessage());
        }
    }

    /**
     * Cancelling the chooser returns before anything changes. The chosen directory is persisted
     * before the write, so it is kept even when the write fails. The title and file bar switch to
     * the new file only when the write succeeds.
     */
    private void saveAs() {

        history.warnIfUnlicensed(saveButton.getNode());

        EditingAreaSetting setting = settingFactory.load();

        FileChooserBuilder fc = new FileChooserBuilder()
                .setTitle("Specify file to save ... 書き込み先ファイルを指定")
                .setExtensions("txt");
        // dir is null until the first Save New, and the chooser then opens in its default
        // directory.
        if (setting.dir != null) fc.setInitialDirectory(setting.dir);

        File file = fc.showSaveDialog(
            textEditor.getTextArea());

        if (file == null) return;

        setting.dir = file.getParentFile().getAbsolutePath();
        settingFactory.save(setting);

        if (!saveToFile(file)) return;

        environment.titleProperty.set(file.getName());

        fileBar.setFile(file);
    }

    /**
     * With no current file yet, Save (button or Ctrl+S) behaves exactly like Save New.
     */
    private void save() {
        File file = fileBar.getFile();
        if (file == null) {
            saveAs();
            return;
        }
        history.warnIfUnlicensed(fileBar.getPane());
        saveToFile(file);
    }

    /**
     * Returns whether the write succeeded. On failure an error dialog is shown and the modified
     * flag stays set, so closing still asks for confirmation.
     */
    private boolean saveToFile(File file) {
        try {
            fileWriter.write(file, textEditor.getText());
            modified.set(false);
            return true;
        } catch (IOException ie) {
            Dialogs.showError(null, ie.getMessage());
            return false;
        }
    }



    public void loadSettings(TranslatorSetting setting) {

    }


    /**
     * Loads the saved edit file, scrolls to the stored top line, then brings the reference view to
     * the caret line, subject to the sync flag.
     */
    public void applySettings(TranslatorSetting setting) {
        openFile(setting.editFile.getFile());
        textEditor.scrollToLine(setting.editLineNumber);
        syncViewToCaretLine();
    }


    /**
     * Stores the top visible line, not the caret line; applySettings feeds it back to scrollToLine
     * so the same view top is restored.
     */
    public void storeSettings(TranslatorSetting setting) {
        setting.editFile.setFile(fileBar.getFile());
        setting.editLineNumber = textEditor.getTopLine();
    }


    public Region getPanel() {
        return panel;
    }

    /**
     * Persisted last directory used by Save New, loaded and saved through the singleton factory.
     */
    @Serialized(version = 3177101538795075311L)
    static public class EditingAreaSetting {

        public String dir;

        @Singleton
        static public class EditingAreaSettingFactory extends Serializer<EditingAreaSetting> {
            public EditingAreaSettingFactory() {
                super(EditingAreaSetting.class);
            }
        }

    }


    /**
     * Bounds record for this pane's search window, with a default size of 300×400 set before
     * initialize(); it reaches SearchWindow through the SearchAdapter constructor.
     */
    @Serialized(version = -5087171445576797922L)
    static public class EditingWindowBounds extends Window2 {
        {
            width = 300;
            height = 400;
            initialize();
        }
    }

}
