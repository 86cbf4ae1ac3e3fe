package com.cm55.ve.editor2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cm55.subsupport.Fx;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

class TranslatorViewTest {

  static String lines(String word, int count) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < count; i++) sb.append(word).append(' ').append(i).append('\n');
    return sb.toString();
  }

  static File file(String name, String text) throws Exception {
    File file = new File(Files.createTempDirectory("texts").toFile(), name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /** The reference pane wraps its text; the editing pane does not. */
  static TextArea area(Window w, boolean reference) {
    return Fx.call(() -> Fx.find(w.getScene().getRoot(), TextArea.class, t -> t.isWrapText() == reference));
  }

  static Stage opened(File reference, File edited) {
    Stage stage = Fx.openTool("translator", "editing area", "Recover last translation editing state?", "No");
    Fx.drop(area(stage, true), reference);
    Fx.drop(area(stage, false), edited);
    Fx.waitFor("texts", () -> !area(stage, true).getText().isEmpty() && !area(stage, false).getText().isEmpty());
    return stage;
  }

  static void ctrl(TextArea area, KeyCode code) {
    Fx.later(() -> area.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, true, false, false)));
  }

  static void close(Stage stage) {
    Fx.closeTool(stage, "close");
  }

  @Test
  void editedTextIsSavedWithCtrlSAndSavedAsNew() throws Exception {
    File reference = file("ref.txt", lines("source", 5));
    File edited = file("mine.txt", lines("draft", 5));
    Stage stage = opened(reference, edited);
    Fx.run(() -> area(stage, false).appendText("added\n"));
    ctrl(area(stage, false), KeyCode.S);
    Fx.answerIfAsked("Free Version", "OK", 3000);
    Fx.waitFor("saved", () -> {
      try {
        return new String(Files.readAllBytes(edited.toPath()), StandardCharsets.UTF_8).contains("added");
      } catch (Exception ex) {
        return false;
      }
    });
    File copy = new File(edited.getParentFile(), "copy.txt");
    Fx.click(stage, "Save New");
    Fx.answerIfAsked("Free Version", "OK", 3000);
    Fx.chooseInNativeDialog("Specify file to save", copy);
    Fx.waitFor("saved as new", () -> copy.length() > 0);
    Fx.waitFor("title", () -> stage.getTitle() != null && stage.getTitle().contains("copy.txt"));
    close(stage);
  }

  @Test
  void synchronizedViewFollowsTheCaretLine() throws Exception {
    Stage stage = opened(file("ref.txt", lines("source", 200)), file("mine.txt", lines("draft", 200)));
    Fx.run(() -> Fx.find(stage.getScene().getRoot(), CheckBox.class, c -> c.getText().startsWith("Synchronize")).setSelected(true));
    // The caret is moved again until the panes have been laid out and the reference follows.
    int[] line = { 120 };
    Fx.waitFor("reference scrolled", () -> {
      if (area(stage, true).getScrollTop() > 0) return true;
      area(stage, false).positionCaret(area(stage, false).getText().indexOf("draft " + (line[0]++)));
      return false;
    });
    close(stage);
  }

  @Test
  void ctrlFSearchListsMatchesAndSelectsThePick() throws Exception {
    Stage stage = opened(file("ref.txt", lines("source", 5)), file("mine.txt", "alpha beta\ngamma\nbeta again\n"));
    ctrl(area(stage, false), KeyCode.F);
    Window search = Fx.waitWindow(w -> w != stage && w.getScene() != null
        && Fx.find(w.getScene().getRoot(), TableView.class, t -> true) != null
        && Fx.find(w.getScene().getRoot(), Label.class, l -> l.getText().startsWith("Enter a word")) != null);
    TextField field = Fx.call(() -> Fx.find(search.getScene().getRoot(), TextField.class, t -> true));
    String[][] cases = { { "", "no words to search" }, { "beta", "2 hits" } };
    for (String[] c : cases) {
      Fx.run(() -> {
        field.setText(c[0]);
        field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
      });
      Fx.waitFor(c[1], () -> Fx.find(search.getScene().getRoot(), Label.class, l -> c[1].equals(l.getText())) != null);
    }
    Fx.run(() -> Fx.find(search.getScene().getRoot(), TableView.class, t -> true).getSelectionModel().select(1));
    Fx.waitFor("selected in the text", () -> "beta".equals(area(stage, false).getSelectedText()));
    assertTrue(area(stage, false).getSelection().getStart() > 10);
    Fx.run(search::hide);
    close(stage);
  }

  @Test
  void webSearchSettingsAddEnginesRefuseBlanksAndAreSaved() throws Exception {
    Stage stage = opened(file("ref.txt", lines("source", 5)), file("mine.txt", lines("draft", 5)));
    javafx.scene.control.ComboBox<?> engines = Fx.call(() -> Fx.find(stage.getScene().getRoot(), javafx.scene.control.ComboBox.class, c -> true));
    Fx.later(Fx.call(() -> Fx.find(engines.getParent(), javafx.scene.control.Button.class, b -> "set".equals(b.getText())))::fire);
    Window settings = Fx.waitWindowWith("search engine/dictionary");
    TableView<?> table = Fx.call(() -> Fx.find(settings.getScene().getRoot(), TableView.class, t -> true));
    int before = Fx.call(() -> table.getItems().size());
    for (String[] entry : new String[][] { { "", "" }, { "local", "http://127.0.0.1:8080/?q=" } }) {
      Fx.click(settings, "new");
      Window engine = Fx.waitWindowWith("Specifying encoding");
      Fx.run(() -> {
        java.util.List<TextField> fields = Fx.findAll(engine.getScene().getRoot(), TextField.class);
        fields.get(0).setText(entry[0]);
        fields.get(1).setText(entry[1]);
      });
      Fx.click(engine, "OK");
      Fx.waitClosed(engine);
    }
    assertEquals(before + 1, (int) Fx.call(() -> table.getItems().size()));
    Fx.click(settings, "OK");
    Fx.waitClosed(settings);
    Fx.waitFor("engine offered", () -> engines.getItems().size() == before + 1);
    assertTrue(com.cm55.subsupport.Launcher.createInjector().getInstance(com.cm55.ve.search2.SearchSetting.SearchSettingStore.class)
        .load().engines.stream().anyMatch(e -> "local".equals(e.name)));
    close(stage);
  }
}
