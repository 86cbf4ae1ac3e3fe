/*
 * Drives the cut-point editor window end to end through the Fx helpers. A generated six-second
 * movie is dropped in and key-frame marks on the track are clicked to add cut points; then the
 * table, CSV save and load, recovery on reopen and cut-movie writing are checked. The helpers read
 * state back from the scene graph by shape, such as the six-column table and the 6-px-wide
 * clickable rectangles. Every write goes to one temporary output folder, stored into the writer
 * settings before any test runs, so the output checks share that folder. Cut movies are measured
 * with ffprobe, which must be on the path.
 */
package com.cm55.ve.cutpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cm55.subsupport.Fx;
import com.cm55.subsupport.Launcher;
import com.cm55.ve.cutpoint.timeline.CutPointBox;
import com.cm55.ve.cutter.CutMark;
import com.cm55.ve.cutter.CutterSession;
import com.cm55.ve.e.cutpoints.CutPosition;
import com.cm55.ve.e.cutpoints.CutWriterSetting;
import com.cm55.ve.util.CsvReader;
import com.cm55.ve.util.CsvWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import javafx.stage.Window;

class CutEditorScreenTest {

  /**
   * The six-second test movie, made once for all tests of the class.
   */
  static File movie;

  /** Where every write of this class goes; set before the program first reads the setting. */
  static File outDir;

  @BeforeAll
  static void makeMovie() throws Exception {
    movie = Fx.movie("cutme.mp4", 6);
    outDir = Files.createTempDirectory("cuts").toFile();
    // The setting is saved through its holder so later injectors, and the editor window, load this
    // output folder.
    CutWriterSetting.CutWriterSettingHolder store = Launcher.createInjector().getInstance(CutWriterSetting.CutWriterSettingHolder.class);
    CutWriterSetting setting = store.load();
    setting.outputDir.setFile(outDir);
    store.save(setting);
  }

  static Stage open(String recoverAnswer) {
    // Opens the tool and answers the recovery prompt with the given button: "No" starts empty,
    // "Yes" restores the last session.
    return Fx.openTool("cut", "cut points", "Recover last cut points editing state?", recoverAnswer);
  }

  @SuppressWarnings("unchecked")
  static TableView<Object> table(Window w) {
    // The cut table is the only TableView with six columns. Column 1 holds the start time, column
    // 3 the out flag and column 5 the memo.
    return Fx.call(() -> Fx.find(w.getScene().getRoot(), TableView.class, t -> t.getColumns().size() == 6));
  }

  /** Start time and "out" of each row. */
  static List<String> rows(Window w) {
    // Each row becomes its start time, with " out" appended when column 3 is Boolean.TRUE, e.g.
    // "00:00:02.000 out".
    return Fx.call(() -> table(w).getItems().stream()
        .map(r -> table(w).getColumns().get(1).getCellData(r) + (Boolean.TRUE.equals(table(w).getColumns().get(3).getCellData(r)) ? " out" : ""))
        .collect(Collectors.toList()));
  }

  static List<Rectangle> marks(Window w) {
    // Key-frame marks are told apart from other rectangles by being 6 px wide and having a click
    // handler.
    return Fx.call(() -> Fx.findAll(w.getScene().getRoot(), Rectangle.class).stream()
        .filter(r -> r.getOnMouseClicked() != null && r.getWidth() == 6).collect(Collectors.toList()));
  }

  static Stage loaded() {
    return loaded(movie);
  }

  static Stage loaded(File movie) {
    Stage stage = open("No");
    Fx.drop(Fx.screen(stage), movie);
    // A freshly loaded movie starts with one cut point at zero marked out. At least three marks
    // must be laid out before cutAt can find them.
    Fx.waitFor("first cut point", () -> rows(stage).equals(List.of("00:00:00.000 out")));
    Fx.waitFor("key frames on the track", () -> marks(stage).size() >= 3);
    return stage;
  }

  /** Clicks the key-frame marks at these times (ms) on the track strip. */
  static void cutAt(Stage stage, long... times) {
    for (long t : times) {
      // A mark's centre is x + 3, and the track draws 0.05 px per ms, so a mark at x 97 maps to
      // (97 + 3) / 0.05 = 2000 ms. The match must be within 1 ms, and get() throws if no mark is
      // there. The handler is called directly with a null event.
      Fx.run(() -> marks(stage).stream().filter(m -> Math.abs((m.getX() + 3) / 0.05 - t) < 1).findFirst().get()
          .getOnMouseClicked().handle(null));
    }
  }

  static void close(Stage stage, boolean unsaved) {
    // Passing true expects the unsaved-changes prompt on close; false expects none.
    Fx.closeTool(stage, unsaved ? "There's unsaved modifications" : null);
  }

  @Test
  void droppedMoviePlaysWithFirstCutPointAtZero() {
    Stage stage = loaded();
    // Colours are compared by identity with Color.RED, so one mark must use that exact constant
    // once the movie is loaded.
    assertTrue(Fx.call(() -> marks(stage).stream().anyMatch(m -> m.getFill() == Color.RED)));
    close(stage, false);
  }

  @Test
  void trackSetsCutPointsShownAsBoxesAndEditedInTheTable() {
    Stage stage = loaded();
    cutAt(stage, 2000, 4000);
    Fx.waitFor("three cut points", () -> rows(stage).size() == 3);
    assertEquals(List.of("00:00:00.000 out", "00:00:02.000 out", "00:00:04.000 out"), rows(stage));
    // Each cut point also appears as a CutPointBox on the timeline.
    assertEquals(3, (long) Fx.call(() -> Fx.findAll(stage.getScene().getRoot(), CutPointBox.class).size()));
    // Firing the second row's checkbox clears out on the 2000 ms cut, so its row loses the " out"
    // suffix.
    Fx.run(() -> Fx.findAll(table(stage), CheckBox.class).get(1).fire());
    Fx.waitFor("out toggled", () -> rows(stage).get(1).equals("00:00:02.000"));
    Fx.run(() -> table(stage).getSelectionModel().select(2));
    // Text in the memo area goes straight into column 5 of the selected row, here row 2.
    Fx.run(() -> Fx.find(stage.getScene().getRoot(), TextArea.class, t -> true).setText("the end"));
    assertEquals("the end", Fx.call(() -> table(stage).getColumns().get(5).getCellData(2)));
    Fx.click(stage, "remove");
    // The remove is refused with a message dialog, which must be dismissed before going on.
    Window refused = Fx.waitWindowWith("You can't remove the first one.");
    Fx.click(refused, "OK");
    Fx.waitClosed(refused);
    // Clicking the 4000 mark again removes that cut, leaving two rows.
    cutAt(stage, 4000);
    Fx.waitFor("toggled off", () -> rows(stage).size() == 2);
    close(stage, true);
  }

  @Test
  void cutPointsSavedAsCsvComeBackAndDuplicatesAreRefused() throws Exception {
    Stage stage = loaded();
    cutAt(stage, 1000, 3000);
    Fx.waitFor("cut points", () -> rows(stage).size() == 3);
    File csv = new File(Files.createTempDirectory("csv").toFile(), "points.csv");
    Fx.click(stage, "new save points");
    // A free-version notice may come first; it is answered only if it shows within 3000 ms.
    Fx.answerIfAsked("Free Version", "OK", 3000);
    Fx.chooseInNativeDialog("Specify cut points save file", csv);
    Fx.waitFor("csv written", csv::exists);
    // Clearing keeps the first cut point, so one row remains.
    Fx.click(stage, "clear cut points");
    Window ask = Fx.waitWindowWith("Remove all cut points");
    Fx.click(ask, "Yes");
    Fx.waitFor("cleared", () -> rows(stage).size() == 1);
    Fx.drop(table(stage), csv);
    Fx.waitFor("restored", () -> rows(stage).size() == 3);
    File twice = new File(csv.getParentFile(), "twice.csv");
    // CSV rows are number, time in ms, out flag and memo. Two rows at 1000 ms make the load
    // refused with a duplicate-time message, and the table keeps its three rows.
    Files.write(twice.toPath(), "1,0,true,\n2,1000,true,a\n3,1000,true,b\n".getBytes());
    Fx.drop(table(stage), twice);
    Window refused = Fx.waitWindowWith("Duplicated time");
    Fx.click(refused, "OK");
    Fx.waitClosed(refused);
    assertEquals(3, rows(stage).size());
    close(stage, false);
    // Reopening with "Yes" must restore both the movie, seen in the window title, and the three
    // cut points.
    Stage again = open("Yes");
    Fx.waitFor("movie and cut file restored", () -> "cutme.mp4".equals(again.getTitle()) && rows(again).size() == 3);
    close(again, false);
  }

  /** Writes the cut movies through the settings dialog, answered with this button. */
  static void write(Stage stage, String answer) {
    Fx.click(stage, "write cut movies");
    Fx.answerIfAsked("Free Version", "OK", 3000);
    Window settings = Fx.waitWindowWith("Output Settings");
    Fx.click(settings, answer);
    Fx.waitClosed(settings);
  }

  @Test
  void writeMakesOneMovieForEachEnabledCut() throws Exception {
    Stage stage = loaded();
    cutAt(stage, 2000, 4000);
    Fx.waitFor("cut points", () -> rows(stage).size() == 3);
    Fx.run(() -> Fx.findAll(table(stage), CheckBox.class).get(1).fire());
    // With the 2000 ms cut disabled, only cuts 1 and 3 are written. File numbers follow the row
    // numbers, so 002 is skipped.
    write(stage, "OK");
    java.io.FilenameFilter cuts = (d, n) -> n.startsWith("cutme");
    Fx.waitFor("two movies", () -> outDir.list(cuts).length == 2);
    Fx.waitGone("Writing Cut Movies");
    String[] names = outDir.list(cuts);
    java.util.Arrays.sort(names);
    assertEquals("cutme-001.mp4,cutme-003.mp4", String.join(",", names));
    // Each part is 2 s long: 0 to 2 s, and 4 s to the end of the six-second movie. The first is
    // allowed 0.15 s of slack, the second 0.02 s.
    assertEquals(2.0, seconds(new File(outDir, names[0])), 0.15);
    assertEquals(2.0, seconds(new File(outDir, names[1])), 0.02);
    close(stage, true);
  }

  static double seconds(File file) throws Exception {
    // ffprobe's csv output can carry more than one value; only the first, split on a comma or
    // whitespace, is parsed.
    return Double.parseDouble(probe(file, "stream=duration").split("[,\\s]")[0]);
  }

  static String probe(File file, String entries) throws Exception {
    // Reads the chosen entries of the first video stream only, printing errors alone, and returns
    // standard output trimmed; csv=p=0 drops the section name.
    Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries,
        "-of", "csv=p=0", file.getPath()).start();
    return new String(probe.getInputStream().readAllBytes()).trim();
  }

  /** The source has a key frame each second: the parts from 4 s and from 5 s hold one each. */
  @Test
  void cutMoviesKeepTheSourceOrientationAndPartsOneKeyFrameLongKeepTheirVideo() throws Exception {
    File dir = Files.createTempDirectory("upright").toFile();
    List<File> parts = List.of(new File(dir, "part.mp4"), new File(dir, "one.mp4"), new File(dir, "last.mp4"));
    java.util.Iterator<File> files = parts.iterator();
    CutterSession session = Launcher.createInjector().getInstance(CutterSession.CutterSessionFactory.class).create(movie);
    double[] keys = session.getVideoTrack().getSyncTimes();
    // Cuts at 0 and at the key frames at 4 s and 5 s give parts 0 to 4 s, 4 to 5 s and 5 s to the
    // end. The iterator hands out the three files in that order, and the predicate accepts every
    // part.
    session.writeCuts(new CutMark[] { new CutMark(0, true), new CutMark(keys[4], true), new CutMark(keys[5], true) }, files::next, p -> true);
    session.close();
    // The first part must carry no rotation side data.
    assertEquals("", probe(parts.get(0), "stream_side_data=rotation"));
    for (File part : parts.subList(1, 3)) {
      // Each one-second part must hold 25 frames and decode with no errors.
      assertEquals("25", probe(part, "stream=nb_frames"), part.getName());
      assertEquals("", Fx.decodeErrors(part), part.getName());
    }
  }

  @Test
  void aBrokenMovieAndOneGoneBeforeTheWriteAreReported() throws Exception {
    File dir = Files.createTempDirectory("gone").toFile();
    File broken = new File(dir, "broken.mp4");
    // Keeping only the first 3000 bytes gives a file the editor cannot read, which must be
    // reported.
    Files.write(broken.toPath(), java.util.Arrays.copyOf(Files.readAllBytes(movie.toPath()), 3000));
    Stage stage = open("No");
    Fx.drop(Fx.screen(stage), broken);
    Window error = Fx.waitWindowWith("Could not read");
    Fx.click(error, "OK");
    Fx.waitClosed(error);
    close(stage, false);
    File gone = new File(dir, "gone.mp4");
    Files.copy(movie.toPath(), gone.toPath());
    Stage again = loaded(gone);
    cutAt(again, 2000);
    Fx.waitFor("cut point", () -> rows(again).size() == 2);
    // The source is deleted after loading, so the write must fail with a file-not-found message
    // and leave no "gone" output.
    gone.delete();
    write(again, "OK");
    Window missing = Fx.waitWindowWith("gone.mp4 (No such file or directory)");
    Fx.click(missing, "OK");
    Fx.waitClosed(missing);
    assertEquals(0, outDir.list((d, n) -> n.startsWith("gone")).length);
    close(again, true);
  }

  @Test
  void settingsDialogOpensOnEveryWrite() {
    Stage stage = loaded();
    cutAt(stage, 2000);
    Fx.waitFor("cut point", () -> rows(stage).size() == 2);
    // The second write must open the settings dialog again; waitWindowWith fails if it does not
    // appear.
    write(stage, "Cancel");
    write(stage, "Cancel");
    close(stage, true);
  }

  static TextArea memo(Window w) {
    return Fx.call(() -> Fx.find(w.getScene().getRoot(), TextArea.class, t -> true));
  }

  @Test
  void followingThePlayheadMovesNoPlayheadAndTheMemoGoesWholeIntoThePickedRow() {
    Stage stage = loaded();
    cutAt(stage, 2000, 4000);
    // Waits until playback has gone past 4300 ms, inside the cut starting at 4000.
    Fx.waitFor("in the third cut", () -> Fx.position(stage) > 4300);
    Fx.click(stage, "play/pause");
    Fx.sleep(500);
    long paused = Fx.position(stage);
    cutAt(stage, 3000);
    Fx.sleep(700);
    // Adding a cut while paused must not move the playhead. The selection stays on index 3: once
    // 3000 is placed in time order, that is the 4000 ms row, whose span holds the paused position.
    assertEquals(paused, Fx.position(stage));
    assertEquals(3, (int) Fx.call(() -> table(stage).getSelectionModel().getSelectedIndex()));
    Fx.run(() -> table(stage).getSelectionModel().select(1));
    TextArea memo = memo(stage);
    // Real mouse and key input types into the memo of row 1, chosen by hand. Afterwards the whole
    // text must be in row 1 and the selection must not have moved.
    Fx.clickAt(Fx.call(() -> memo.localToScreen(memo.getWidth() / 2, memo.getHeight() / 2)));
    Fx.type("second cut");
    Fx.sleep(500);
    assertEquals("second cut", Fx.call(() -> table(stage).getColumns().get(5).getCellData(1)));
    assertEquals(1, (int) Fx.call(() -> table(stage).getSelectionModel().getSelectedIndex()));
    close(stage, true);
  }

  @Test
  void closedWindowLeavesNothingActingOnItsPlayer() throws Exception {
    File again = Fx.movie("again.mp4", 6);
    File csv = new File(again.getParentFile(), "points.csv");
    Files.write(csv.toPath(), "1,0,true,\n2,2000,true,\n".getBytes());
    Stage stage = loaded(again);
    Fx.drop(table(stage), csv);
    Fx.waitFor("cut point", () -> rows(stage).size() == 2);
    write(stage, "OK");
    // Waits for the second cut file to hold data and the progress window to go before closing.
    Fx.waitFor("two movies", () -> new File(outDir, "again-002.mp4").length() > 0);
    Fx.waitGone("Writing Cut Movies");
    close(stage, false);
    // Five reopen-and-close rounds with recovery must each restore both rows after the earlier
    // window has written and closed.
    for (int i = 0; i < 5; i++) {
      Stage restored = open("Yes");
      Fx.waitFor("restored", () -> rows(restored).size() == 2);
      close(restored, false);
    }
  }

  @Test
  void firstRowMemoAndPlayheadComeBack() throws Exception {
    Stage stage = loaded();
    File csv = new File(Files.createTempDirectory("memo").toFile(), "first.csv");
    Files.write(csv.toPath(), "1,0,true,opening\n2,2000,true,b\n".getBytes());
    Fx.drop(table(stage), csv);
    // The memo of the first row, at time zero, is loaded from the CSV like any other.
    Fx.waitFor("first row memo", () -> "opening".equals(table(stage).getColumns().get(5).getCellData(0)));
    Fx.run(() -> table(stage).getSelectionModel().select(1));
    Fx.click(stage, "play/pause");
    Fx.sleep(500);
    long saved = Fx.position(stage);
    close(stage, false);
    Stage again = open("Yes");
    Fx.waitFor("movie restored", () -> "opening".equals(table(again).getColumns().get(5).getCellData(0)));
    Fx.sleep(500);
    // After reopening, the playhead must be at or past the position saved when the first window
    // was paused.
    assertTrue(Fx.position(again) >= saved, Fx.position(again) + " < " + saved);
    close(again, false);
  }

  @Test
  void csvRulesQuotingZeroRowAndColumns() throws Exception {
    File file = File.createTempFile("memo", ".csv");
    CsvWriter writer = new CsvWriter();
    writer.open(file, "UTF-8");
    writer.write(1);
    writer.write(2500L);
    writer.write(true);
    // The memo holds a comma, quotes and a line break, and must read back unchanged; a null write
    // reads back as an empty field.
    writer.write("a, \"quoted\"\nline");
    writer.newLine();
    writer.write(2);
    writer.write(1000L);
    writer.write(false);
    writer.write((String) null);
    writer.newLine();
    writer.close();
    String[][] rows = new CsvReader().read(file, "UTF-8");
    assertEquals("a, \"quoted\"\nline", rows[0][3]);
    assertEquals("", rows[1][3]);
    List<CutPosition> positions = Launcher.createInjector().getInstance(CutPosition.CutPositionFile.class).readCutPositions(file);
    // The file holds 2500 and 1000. The positions come back sorted with a zero point added first:
    // 0, 1000, 2500.
    assertEquals(List.of(0L, 1000L, 2500L), positions.stream().map(p -> p.milli.value).collect(Collectors.toList()));
    CutWriterSetting setting = new CutWriterSetting();
    setting.setInputFileName("trip.mp4");
    setting.numOffset = 10;
    // The name is the input base name plus the number with numOffset added, padded to three
    // digits: 2 + 10 gives "trip-012.mp4".
    assertEquals("trip-012.mp4", setting.formatFileName(2));
    Files.write(file.toPath(), "1,0,true\n".getBytes());
    // A row of only three columns is refused by the cut-position reader.
    assertThrows(Exception.class, () -> Launcher.createInjector().getInstance(CutPosition.CutPositionFile.class).readCutPositions(file));
  }
}
