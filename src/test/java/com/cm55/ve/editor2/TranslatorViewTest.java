/*
 * Drives the translator tool through its real windows: each test drops a reference file and an
 * edited file onto the two text panes, then acts on panes, buttons and dialogs and checks the
 * files on disk, the window title or the stored settings. The static helpers find controls by text
 * or by the wrap flag, and do every look-up on the JavaFX thread through Fx.call while the test
 * thread polls with Fx.waitFor. Every test starts with opened, which declines the recovery prompt,
 * and ends with close, so each run starts from dropped files and not from a restored state.
 */
package com.cm55.ve.editor2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cm55.subsupport.Fx;
import com.cm55.subsupport.Launcher;
import com.cm55.ve.search2.EngineListPanel.EngineRow;
import com.cm55.ve.search2.SearchSetting;
import com.cm55.ve.search2.SearchSetting.SearchSettingStore;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

class TranslatorViewTest {

  /**
   * Builds count numbered lines, so lines("draft", 3) gives "draft 0\ndraft 1\ndraft 2\n"; the
   * numbers make each line findable with indexOf.
   */
  static String lines(String word, int count) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < count; i++) sb.append(word).append(' ').append(i).append('\n');
    return sb.toString();
  }

  /**
   * Each call makes a new temporary directory, so two files of the same name never collide, and
   * copy.txt can later be placed beside mine.txt.
   */
  static File file(String name, String text) throws Exception {
    File file = new File(Files.createTempDirectory("texts").toFile(), name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /**
   * Any read failure gives an empty string, so a Fx.waitFor condition built on it keeps polling
   * and does not throw.
   */
  static String read(File file) {
    try {
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    } catch (Exception ex) {
      return "";
    }
  }

  /** The reference pane wraps its text; the editing pane does not. */
  static TextArea area(Window w, boolean reference) {
    return Fx.call(() -> Fx.find(w.getScene().getRoot(), TextArea.class, t -> t.isWrapText() == reference));
  }

  static Stage opened(File reference, File edited) {
    // Answering "No" to the recovery prompt starts from empty panes, and the wait for both texts
    // makes sure both drops have been read before the test goes on.
    Stage stage = Fx.openTool("translator", "editing area", "Recover last translation editing state?", "No");
    Fx.drop(area(stage, true), reference);
    Fx.drop(area(stage, false), edited);
    Fx.waitFor("texts", () -> !area(stage, true).getText().isEmpty() && !area(stage, false).getText().isEmpty());
    return stage;
  }

  /** The check box whose text starts so. */
  static CheckBox check(Window w, String prefix) {
    return Fx.find(w.getScene().getRoot(), CheckBox.class, c -> c.getText().startsWith(prefix));
  }

  static void ctrl(TextArea area, KeyCode code) {
    // The sixth constructor argument is controlDown, so this fires Ctrl plus the key as a
    // key-pressed event on the pane itself, such as Ctrl+S to save or Ctrl+F to search.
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
    Fx.run(() -> {
      area(stage, false).appendText("added\n");
      area(stage, true).appendText("noted\n");
    });
    ctrl(area(stage, false), KeyCode.S);
    // answerIfAsked is given up to 3000 ms to press OK on the free-version notice before the save
    // is awaited.
    Fx.answerIfAsked("Free Version", "OK", 3000);
    // The wait is on the file itself, so it passes only once "added" is on disk.
    Fx.waitFor("saved", () -> read(edited).contains("added"));
    // The upper "overwrite" is the reference pane's: it saves back to the dropped file.
    Fx.later(Fx.call(() -> Fx.findAll(stage.getScene().getRoot(), Button.class).stream()
        .filter(b -> "overwrite".equals(b.getText())).min(java.util.Comparator.comparing(b -> b.localToScene(0, 0).getY())).get())::fire);
    Fx.answerIfAsked("Free Version", "OK", 3000);
    // Finding "noted" in ref.txt shows that the reference pane's own text was written back, not
    // the editing pane's.
    Fx.waitFor("reference saved", () -> read(reference).contains("noted"));
    File copy = new File(edited.getParentFile(), "copy.txt");
    Fx.click(stage, "Save New");
    Fx.answerIfAsked("Free Version", "OK", 3000);
    // The native save dialog is answered with copy.txt, and the title must then name that file, so
    // the window now refers to the new copy.
    Fx.chooseInNativeDialog("Specify file to save", copy);
    Fx.waitFor("saved as new", () -> copy.length() > 0);
    Fx.waitFor("title", () -> stage.getTitle() != null && stage.getTitle().contains("copy.txt"));
    close(stage);
  }

  @Test
  void synchronizedViewFollowsTheCaretLine() throws Exception {
    Stage stage = opened(file("ref.txt", lines("source", 200)), file("mine.txt", lines("draft", 200)));
    Fx.run(() -> check(stage, "Synchronize").setSelected(true));
    // The caret is moved again until the panes have been laid out and the reference follows.
    int[] line = { 120 };
    Fx.waitFor("reference scrolled", () -> {
      if (area(stage, true).getScrollTop() > 0) return true;
      // The one-element array lets the lambda advance the counter; line[0]++ uses the value and
      // then adds one, so the polls move the caret to "draft 120", "draft 121" and so on, each a
      // fresh caret change, until the reference pane's scrollTop rises above zero.
      area(stage, false).positionCaret(area(stage, false).getText().indexOf("draft " + (line[0]++)));
      return false;
    });
    close(stage);
  }

  @Test
  void ctrlFSearchListsMatchesAndSelectsThePick() throws Exception {
    // The edited text has "Beta" on line one and "beta" on line three, "aaaa" for the
    // non-overlapping case, and a third line longer than forty characters, so the row text gets
    // cut.
    Stage stage = opened(file("ref.txt", lines("source", 5)), file("mine.txt", "alpha Beta\ngamma\nbeta again, on a line longer than forty characters\naaaa\n"));
    ctrl(area(stage, false), KeyCode.F);
    // The search window is told from other windows by holding both a table and the "Enter a word"
    // prompt.
    Window search = Fx.waitWindow(w -> w != stage && w.getScene() != null
        && Fx.find(w.getScene().getRoot(), TableView.class, t -> true) != null
        && Fx.find(w.getScene().getRoot(), Label.class, l -> l.getText().startsWith("Enter a word")) != null);
    TextField field = Fx.call(() -> Fx.find(search.getScene().getRoot(), TextField.class, t -> true));
    // Matches ignore case and do not overlap; each row shows up to 40 characters from its match.
    String[][] cases = { { "", "no words to search", "" }, { "aa", "2 hits", "aaaa\n|aa\n" },
        { "beta", "2 hits", "Beta\ngamma\nbeta again, on a line longer |beta again, on a line longer than forty " } };
    TableView<?> rows = Fx.call(() -> Fx.find(search.getScene().getRoot(), TableView.class, t -> true));
    // Worked numbers for "beta": the first row starts at "Beta" and runs 40 characters across the
    // newlines, 5 for "Beta\n", 6 for "gamma\n" and 29 of the long line; "aaaa" gives rows from
    // offsets 0 and 2 only.
    for (String[] c : cases) {
      Fx.run(() -> {
        field.setText(c[0]);
        field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
      });
      // The status label is polled, and the empty query is checked by its "no words to search"
      // label alone, without a row check.
      Fx.waitFor(c[1], () -> Fx.find(search.getScene().getRoot(), Label.class, l -> c[1].equals(l.getText())) != null);
      // Rows are SearchMatch objects; their line texts are joined with "|" so one comparison
      // covers all rows.
      if (!c[2].isEmpty()) assertEquals(c[2], Fx.call(() -> rows.getItems().stream()
          .map(r -> ((SearchAdapter.SearchMatch) r).line).collect(java.util.stream.Collectors.joining("|"))));
    }
    // The table still holds the "beta" results, so index 1 is the lowercase match on line three.
    Fx.run(() -> Fx.find(search.getScene().getRoot(), TableView.class, t -> true).getSelectionModel().select(1));
    Fx.waitFor("selected in the text", () -> "beta".equals(area(stage, false).getSelectedText()));
    // That match starts at offset 17, while "Beta" starts at 6, so a start above 10 shows the
    // second hit was selected.
    assertTrue(area(stage, false).getSelection().getStart() > 10);
    Fx.run(search::hide);
    close(stage);
  }

  /** Opens the web-search settings with the "set" button beside the engine list. */
  static Window webSearchSettings(Stage stage) {
    // The first ComboBox in the window is taken as the engine list, and the "set" button is
    // searched for only inside the combo box's parent.
    ComboBox<?> engines = Fx.call(() -> Fx.find(stage.getScene().getRoot(), ComboBox.class, c -> true));
    Fx.later(Fx.call(() -> Fx.find(engines.getParent(), Button.class, b -> "set".equals(b.getText())))::fire);
    return Fx.waitWindowWith("search engine/dictionary");
  }

  /** Fills the engine form that the button opens, and confirms it. */
  static void engineForm(Window settings, String button, String name, String url) {
    // One form serves both "new" and "edit": the first text field is the name, the second the URL,
    // and a null url leaves the URL field as it is, which the renaming edit relies on.
    Fx.click(settings, button);
    Window engine = Fx.waitWindowWith("Specifying encoding");
    Fx.run(() -> {
      java.util.List<TextField> fields = Fx.findAll(engine.getScene().getRoot(), TextField.class);
      fields.get(0).setText(name);
      if (url != null) fields.get(1).setText(url);
    });
    Fx.click(engine, "OK");
    Fx.waitClosed(engine);
  }

  /** Drags with the mouse, as a user would (xdotool), from one table row onto another. */
  static void dragRow(TableView<?> table, int from, int to) throws Exception {
    // Points lie 30 px inside each row's left edge at its vertical centre, in screen coordinates,
    // because xdotool moves the real pointer.
    double[][] points = Fx.call(() -> java.util.stream.IntStream.of(from, to).mapToObj(i -> {
      javafx.scene.Node row = Fx.findAll(table, TableRow.class).stream().filter(r -> r.getIndex() == i).findFirst().get();
      javafx.geometry.Bounds b = row.localToScreen(row.getBoundsInLocal());
      return new double[] { b.getMinX() + 30, b.getCenterY() };
    }).toArray(double[][]::new));
    // A single xdotool run presses button 1 on the first row, moves in ten steps 0.1 s apart,
    // pauses 0.3 s and releases; with rows at y 400 and 240, step 5 is at 400 + (240 - 400) * 5 /
    // 10 = 320.
    java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of("xdotool",
        "mousemove", "--sync", "" + (int) points[0][0], "" + (int) points[0][1], "mousedown", "1"));
    for (int step = 1; step <= 10; step++) {
      double y = points[0][1] + (points[1][1] - points[0][1]) * step / 10;
      cmd.addAll(java.util.List.of("sleep", "0.1", "mousemove", "--sync", "" + (int) points[0][0], "" + (int) y));
    }
    cmd.addAll(java.util.List.of("sleep", "0.3", "mouseup", "1"));
    new ProcessBuilder(cmd).inheritIO().start().waitFor();
  }

  @Test
  void closingUnsavedAsksAndReopeningRestoresFilesTopLineAndSync() throws Exception {
    File reference = file("ref.txt", lines("source", 200));
    File edited = file("mine.txt", lines("draft", 200));
    Stage stage = opened(reference, edited);
    Fx.run(() -> {
      check(stage, "Synchronize").setSelected(true);
      // The appended line leaves the edited pane modified, and that is what makes closing ask
      // about unsaved changes.
      area(stage, false).appendText("unsaved\n");
    });
    // Setting scrollTop is retried until it reads back above 1000.
    Fx.waitFor("scrolled", () -> {
      area(stage, false).setScrollTop(1500);
      return area(stage, false).getScrollTop() > 1000;
    });
    Fx.closeWindow(stage);
    // Answering "No" to the unsaved-changes question keeps the window open, which the half-second
    // wait and the isShowing check confirm.
    Fx.answerIfAsked("There's modifications not saved", "No", 3000);
    Fx.sleep(500);
    assertTrue(Fx.call(stage::isShowing));
    close(stage);
    Stage again = Fx.openTool("translator", "editing area", "Recover last translation editing state?", "Yes");
    // The restored edited pane equals lines("draft", 200) exactly, without the unsaved line.
    Fx.waitFor("both files", () -> area(again, true).getText().equals(lines("source", 200))
        && area(again, false).getText().equals(lines("draft", 200)));
    // The top line is checked through scrollTop, with 30 px allowed around the 1500 set before
    // closing.
    Fx.waitFor("top line", () -> Math.abs(area(again, false).getScrollTop() - 1500) < 30);
    assertTrue(Fx.call(() -> check(again, "Synchronize").isSelected()));
    close(again);
  }

  @Test
  void webSearchSettingsEditTheEngineListAndAreSaved() throws Exception {
    Stage stage = opened(file("ref.txt", lines("source", 5)), file("mine.txt", lines("draft", 5)));
    // The combo box is taken before the dialog opens, so its item count can be checked after OK.
    ComboBox<?> engines = Fx.call(() -> Fx.find(stage.getScene().getRoot(), ComboBox.class, c -> true));
    Window settings = webSearchSettings(stage);
    @SuppressWarnings("unchecked")
    TableView<EngineRow> table = Fx.call(() -> Fx.find(settings.getScene().getRoot(), TableView.class, t -> true));
    java.util.function.Supplier<String> names = () -> Fx.call(() -> table.getItems().stream()
        .map(r -> r.toEngine().name).collect(java.util.stream.Collectors.joining(",")));
    Fx.click(settings, "restore default");
    Fx.answerIfAsked("Restore to default", "Yes", 3000);
    Fx.waitFor("defaults", () -> "weblio,alc,google translate,google".equals(names.get()));
    // An entry with an empty name and URL is not added, as the five-name assertion below shows.
    engineForm(settings, "new", "", "");
    engineForm(settings, "new", "local", "http://localhost:8080/?q=");
    assertEquals("weblio,alc,google translate,google,local", names.get());
    // Index 4 is the row just added as "local"; the edit passes null, so only the name changes and
    // the URL stays.
    Fx.run(() -> table.getSelectionModel().select(4));
    engineForm(settings, "edit", "local dictionary", null);
    // Dragging row 4 onto row 0 moves it to the top, and the others shift down by one.
    dragRow(table, 4, 0);
    Fx.waitFor("moved to the top", () -> "local dictionary,weblio,alc,google translate,google".equals(names.get()));
    // After the move, index 1 is "weblio", which delete removes.
    Fx.run(() -> table.getSelectionModel().select(1));
    Fx.click(settings, "delete");
    Fx.run(() -> table.getSelectionModel().select(0));
    Fx.click(settings, "OK");
    Fx.waitClosed(settings);
    Fx.waitFor("engines offered", () -> engines.getItems().size() == 4);
    // A fresh injector loads the stored settings, so the order and the renamed entry's URL were
    // saved and not only kept in memory.
    SearchSetting saved = Launcher.createInjector().getInstance(SearchSettingStore.class).load();
    assertEquals("local dictionary,alc,google translate,google",
        saved.engines.stream().map(e -> e.name).collect(java.util.stream.Collectors.joining(",")));
    assertEquals("http://localhost:8080/?q=", saved.engines.get(0).url);
    close(stage);
  }

  @Test
  void selectedWordIsSentToTheChromedriverBrowser() throws Exception {
    // Port 0 lets the system choose a free loopback port, which getAddress later gives for the
    // engine URL.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    BlockingQueue<String> queries = new LinkedBlockingQueue<>();
    CountDownLatch answer = new CountDownLatch(1);
    // The page answers only when the test lets it, so that a second word has to wait in the queue.
    server.createContext("/", exchange -> {
      // Only requests with a query are recorded, so queries holds the raw search terms in arrival
      // order.
      if (exchange.getRequestURI().getRawQuery() != null) queries.add(exchange.getRequestURI().getRawQuery());
      try {
        answer.await(30, TimeUnit.SECONDS);
      } catch (InterruptedException ex) {
      }
      // Length -1 sends the 200 status with no body.
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
    // Chromium refuses to start as root without options, so as root the driver runs as nobody.
    File driver = file("chromedriver", "#!/bin/sh\ncd /tmp\n[ \"$(id -u)\" != 0 ] && exec /usr/bin/chromedriver \"$@\"\n"
        + "xhost +SI:localuser:nobody >/dev/null\nexec runuser -u nobody -- /usr/bin/chromedriver \"$@\"\n");
    driver.setExecutable(true);
    // The first word has a non-ASCII letter, so the URL must carry it encoded.
    Stage stage = opened(file("ref.txt", "naïve idée\n"), file("mine.txt", lines("draft", 5)));
    try {
      Window settings = webSearchSettings(stage);
      engineForm(settings, "new", "here", "http://localhost:" + server.getAddress().getPort() + "/?q=");
      Fx.run(() -> Fx.find(settings.getScene().getRoot(), TableView.class, t -> true).getSelectionModel().selectLast());
      Fx.click(settings, "chromedriver");
      Fx.click(settings, "OK");
      Fx.waitClosed(settings);
      Fx.run(() -> check(stage, "Enable Web").setSelected(true));
      // A click on the first word searches it; the first search prepares the browser, which asks
      // for the driver.
      javafx.geometry.Point2D word = Fx.call(() -> area(stage, true).localToScreen(15, 15));
      // localToScreen(15, 15) is a point near the pane's top-left corner, inside the first word.
      Fx.clickAt(word);
      Fx.chooseInNativeDialog("Specify chromedriver file", driver);
      // ï goes out as its UTF-8 bytes percent-encoded, giving na%C3%AFve; poll returns null, and
      // the assertion fails, if nothing arrives within 60 s.
      assertEquals("q=na%C3%AFve", queries.poll(60, TimeUnit.SECONDS));
      // This second search is made while the latch still holds the first page, and the "1
      // requests" label is awaited.
      Fx.clickAt(word);
      Fx.waitFor("1 requests", () -> Fx.find(stage.getScene().getRoot(), Label.class, l -> "1 requests".equals(l.getText())) != null);
      // Releasing the latch lets the first page answer, after which the second search reaches the
      // server.
      answer.countDown();
      assertEquals("q=na%C3%AFve", queries.poll(60, TimeUnit.SECONDS));
    } finally {
      // The browser choice is set back to "Default Browser" even when the test fails, so the
      // stored setting does not keep chromedriver.
      Window settings = webSearchSettings(stage);
      Fx.click(settings, "Default Browser");
      Fx.click(settings, "OK");
      Fx.waitClosed(settings);
      // Counting down again frees any handler still waiting if the test failed before the release.
      answer.countDown();
      driver.delete();
      server.stop(0);
      close(stage);
    }
  }
}
