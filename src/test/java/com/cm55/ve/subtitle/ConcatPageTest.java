/*
 * Drives the subtitle concat tool through its window: each test opens it without recovering
 * earlier state, loads a movie and two subtitle files, and checks the file table, the text at the
 * playhead, dragging on the timeline, search and saving. The files are laid end to end, so each
 * one starts where the one before it ends. Every test closes the tool and discards its edits, so
 * the next test starts from the same state.
 */
package com.cm55.ve.subtitle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cm55.subsupport.Fx;
import com.cm55.subsupport.Launcher;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.search.SubFile;
import com.cm55.ve.search.SubtitleFileLoader;
import com.cm55.ve.search.SubtitleFilesTest;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

class ConcatPageTest {

  static File movie, first, second;

  @BeforeAll
  static void files() throws Exception {
    movie = Fx.movie("talk.mp4", 8);
    File dir = Files.createTempDirectory("parts").toFile();
    first = new File(dir, "a.srt");
    Files.write(first.toPath(), "1\n00:00:00,500 --> 00:00:01,500\nalpha one\n\n2\n00:00:02,000 --> 00:00:03,000\nalpha two\n".getBytes());
    second = new File(dir, "b.sbv");
    Files.write(second.toPath(), "0:00:00.200,0:00:01.000\nbeta words\n".getBytes());
  }

  /**
   * Each step waits until its result shows in the window, so callers start with a two-row table.
   * b.sbv is dropped before a.srt, yet the tests expect a.srt in the first row.
   */
  static Stage loaded() {
    Stage stage = Fx.openTool("subtitle concat", "subtitle files", "Recover previous editing state?", "No");
    Fx.drop(Fx.screen(stage), movie);
    Fx.waitFor("movie", () -> "talk.mp4".equals(stage.getTitle()));
    Fx.drop(table(stage), second, first);
    Fx.waitFor("two files", () -> rows(stage).size() == 2);
    Fx.click(stage, "play/pause");
    return stage;
  }

  @SuppressWarnings("unchecked")
  static TableView<Object> table(Window w) {
    return Fx.call(() -> Fx.find(w.getScene().getRoot(), TableView.class, t -> t.getColumns().size() == 4));
  }

  /**
   * Builds one string per row from columns 1 to 3, leaving out column 0, for example "a.srt
   * 00:00:00.000 00:00:03.000". The third value is the file's length: 3.000 for a.srt, whose last
   * slot ends at 3000 ms.
   */
  static List<String> rows(Window w) {
    return Fx.call(() -> table(w).getItems().stream().map(r -> {
      TableView<Object> t = table(w);
      return t.getColumns().get(1).getCellData(r) + " " + t.getColumns().get(2).getCellData(r) + " " + t.getColumns().get(3).getCellData(r);
    }).collect(Collectors.toList()));
  }

  static TextArea text(Window w) {
    return Fx.call(() -> Fx.find(w.getScene().getRoot(), TextArea.class, t -> true));
  }

  /**
   * The slider works in seconds, so 2500 ms becomes 2.5. The 8 is the same value passed to
   * Fx.movie.
   */
  static void seek(Window w, long ms) {
    javafx.scene.control.Slider slider = Fx.positionSlider(w, 8);
    Fx.run(() -> slider.setValue(ms / 1000.0));
  }

  /**
   * Answers the question about unsaved changes by ignoring them, so no test leaves edits behind.
   */
  static void close(Stage stage) {
    Fx.closeTool(stage, "Ignore these changes?");
  }

  @Test
  void filesArePlacedOneAfterAnotherAndTextFollowsThePlayhead() {
    Stage stage = loaded();
    assertEquals(List.of("a.srt 00:00:00.000 00:00:03.000", "b.sbv 00:00:03.000 00:00:01.000"), rows(stage));
    seek(stage, 2500);
    Fx.waitFor("slot text", () -> text(stage).getText().equals("alpha two"));
    Fx.run(() -> text(stage).setText("alpha 2"));
    // The test treats a graphic appearing on the overwrite button as the sign of unsaved changes.
    Fx.waitFor("modified", () -> Fx.find(stage.getScene().getRoot(), javafx.scene.control.Button.class,
        b -> "overwrite".equals(b.getText()) && b.getGraphic() != null) != null);
    // 3500 ms falls in b.sbv's only slot. That slot is 200-1000 in its own file and is moved to
    // 3200-4000 by a.srt's 3000 ms length.
    seek(stage, 3500);
    Fx.waitFor("second file's slot", () -> text(stage).getText().equals("beta words"));
    close(stage);
  }

  @Test
  void draggingAFileOnTheTimelineMovesItAndTheFilesAfter() {
    Stage stage = loaded();
    // 600 ms is inside a.srt's first slot (500-1500), so the press lands on that file.
    seek(stage, 600);
    Fx.waitFor("first slot", () -> text(stage).getText().equals("alpha one"));
    javafx.scene.layout.Pane container = Fx.call(() -> (javafx.scene.layout.Pane) Fx.find(stage.getScene().getRoot(),
        com.cm55.fx.UnmanagedPane.class, p -> true).getChildrenUnmodifiable().get(0));
    // Events carry scene coordinates: the press is on the slot row, under the playhead.
    javafx.geometry.Point2D at = Fx.call(() -> container.localToScene(container.getWidth() / 2, 60));
    Fx.run(() -> {
      // The press, the drag and the release are all at the same height, so the drag is purely
      // horizontal, 50 pixels to the right.
      container.fireEvent(mouse(MouseEvent.MOUSE_PRESSED, at.getX(), at.getY()));
      container.fireEvent(mouse(MouseEvent.MOUSE_DRAGGED, at.getX() + 50, at.getY()));
      container.fireEvent(mouse(MouseEvent.MOUSE_RELEASED, at.getX() + 50, at.getY()));
    });
    // a.srt moves from 0 s to 1 s, and b.sbv moves by the same second, from 3 s to 4 s, so it
    // stays right after a.srt.
    Fx.waitFor("moved", () -> rows(stage).get(0).startsWith("a.srt 00:00:01.000"));
    assertEquals("b.sbv 00:00:04.000 00:00:01.000", rows(stage).get(1));
    close(stage);
  }

  /**
   * Both the scene and the screen coordinates are set to x and y, with the primary button held
   * down and no pick result.
   */
  static MouseEvent mouse(javafx.event.EventType<MouseEvent> type, double x, double y) {
    return new MouseEvent(type, x, y, x, y, javafx.scene.input.MouseButton.PRIMARY, 1, false, false, false, false,
        true, false, false, false, false, false, null);
  }

  @Test
  void searchFindsSlotsAndSeeksToTheHit() {
    Stage stage = loaded();
    Fx.click(stage, "search");
    Window search = Fx.waitWindow(w -> w instanceof Stage && "Search in subtitles".equals(((Stage) w).getTitle()));
    TextField field = Fx.call(() -> Fx.find(search.getScene().getRoot(), TextField.class, t -> true));
    Fx.run(() -> {
      field.setText("alpha");
      // Enter starts the search. "alpha" appears in both a.srt slots but not in b.sbv, which gives
      // two hits.
      field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
    });
    Label status = Fx.call(() -> Fx.find(search.getScene().getRoot(), Label.class, l -> l.getText().endsWith("hits")));
    assertEquals("2 hits", Fx.call(status::getText));
    Fx.sleep(300);
    // The hits fill the window, and the status line is inside it.
    assertTrue(Fx.call(() -> Fx.find(search.getScene().getRoot(), TableView.class, t -> true).getHeight() > search.getScene().getHeight() / 2));
    assertTrue(Fx.call(() -> status.localToScene(status.getLayoutBounds()).getMaxY() <= search.getScene().getHeight()));
    // A single click with the mouse on the second hit.
    javafx.scene.control.TableRow<?> hit = Fx.call(() -> Fx.find(search.getScene().getRoot(), javafx.scene.control.TableRow.class, r -> r.getIndex() == 1));
    // The click is made at the row's centre in screen coordinates, so it goes through real mouse
    // handling.
    Fx.clickAt(Fx.call(() -> hit.localToScreen(hit.getWidth() / 2, hit.getHeight() / 2)));
    Fx.waitFor("seek to hit", () -> text(stage).getText().equals("alpha two"));
    Fx.run(search::hide);
    close(stage);
  }

  @Test
  void saveAsNewWritesAbsoluteTimesAndOverwriteSavesAgain() throws Exception {
    Stage stage = loaded();
    File out = new File(Files.createTempDirectory("joined").toFile(), "talk.srt");
    Fx.click(stage, "save as new");
    Fx.answerIfAsked("Free Version", "OK", 3000);
    Window format = Fx.waitWindowWith("Choose file format");
    Fx.run(() -> Fx.find(format.getScene().getRoot(), RadioButton.class, r -> r.getText().equals("srt")).setSelected(true));
    Fx.click(format, "OK");
    Fx.chooseInNativeDialog("Select file to save", out);
    Fx.waitFor("written", () -> out.length() > 0);
    SubFile saved = Launcher.createInjector().getInstance(SubtitleFileLoader.class).load(new AppEnvironment(), out, SubtitleFilesTest.NO_VIEWS);
    // Times in the saved file are absolute: a.srt keeps 500-1500 and 2000-3000, and b.sbv's
    // 200-1000 is shifted by 3000 ms.
    assertEquals(List.of("500-1500", "2000-3000", "3200-4000"), saved.getSubSlots().stream()
        .map(s -> s.getTimeSpan().getStart() + "-" + s.getTimeSpan().getEnd()).collect(Collectors.toList()));
    seek(stage, 700);
    Fx.waitFor("slot text", () -> text(stage).getText().equals("alpha one"));
    Fx.run(() -> text(stage).setText("alpha 1"));
    Fx.click(stage, "overwrite");
    Fx.answerIfAsked("Free Version", "OK", 3000);
    // Polls the file until the new text shows up; a failed read counts as not yet written.
    Fx.waitFor("overwritten", () -> {
      try {
        return new String(Files.readAllBytes(out.toPath())).contains("alpha 1");
      } catch (Exception ex) {
        return false;
      }
    });
    // The table still lists the two source files after the joined file is written.
    assertTrue(rows(stage).size() == 2);
    close(stage);
    // Answering Yes to recovery brings back the two files from the session that was just closed.
    Stage again = Fx.openTool("subtitle concat", "subtitle files", "Recover previous editing state?", "Yes");
    Fx.waitFor("files recovered", () -> rows(again).size() == 2);
    close(again);
  }
}
