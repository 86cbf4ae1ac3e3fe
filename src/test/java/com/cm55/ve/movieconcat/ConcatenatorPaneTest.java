/*
 * Exercises the movie concatenation tool through its window: two short clips, made once for the
 * class, are dropped onto the table, and then listing, removing, writing and restoring are
 * checked. The helpers read the table's first two columns and the total label as text, and write
 * takes the write button through the notice and the native save dialog. Most tests start from
 * withTwoMovies, which also drops a text file named .mp4 that must be refused. The last test
 * checks the file-name and file-type helpers without a window.
 */
package com.cm55.ve.movieconcat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cm55.subsupport.Fx;
import com.cm55.ve.util.FileNames;
import com.cm55.ve.util.FileType;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.stage.Stage;
import javafx.stage.Window;

class ConcatenatorPaneTest {

  static File a, b;

  @BeforeAll
  static void movies() {
    a = Fx.movie("trip-1.mp4", 2);
    b = new File(a.getParentFile(), "trip-2.mp4");
    // The 3 s clip is moved next to trip-1.mp4, so both clips sit in one directory.
    Fx.movie("trip-2.mp4", 3).renameTo(b);
  }

  static Stage open(String restoreAnswer) {
    return Fx.openTool("concat", "movie files", "Recover previous movie list", restoreAnswer);
  }

  @SuppressWarnings("unchecked")
  static TableView<Object> table(Window w) {
    return Fx.call(() -> Fx.find(w.getScene().getRoot(), TableView.class, t -> true));
  }

  static List<String> rows(Window w) {
    return Fx.call(() -> table(w).getItems().stream().map(r -> {
      TableView<Object> t = table(w);
      // Each row becomes "name duration"; the first test cuts off the last four characters,
      // leaving, for example, "trip-1.mp4 00:00:02".
      return t.getColumns().get(0).getCellData(r) + " " + t.getColumns().get(1).getCellData(r);
    }).collect(Collectors.toList()));
  }

  static String total(Window w) {
    return Fx.call(() -> Fx.find(w.getScene().getRoot(), Label.class, l -> l.getText() != null && l.getText().startsWith("Total")).getText());
  }

  static Stage withTwoMovies() throws Exception {
    Stage stage = open("No");
    // The file has an .mp4 name but text content, so the "Not a MP4 file" error shows that the
    // type is judged by content.
    File text = File.createTempFile("notes", ".mp4");
    Files.write(text.toPath(), "just text".getBytes());
    // They are dropped as b then a, yet the first test expects trip-1 listed before trip-2.
    Fx.drop(table(stage), text, b, a);
    Window error = Fx.waitWindowWith("Not a MP4 file");
    Fx.click(error, "OK");
    Fx.waitClosed(error);
    Fx.waitFor("rows", () -> rows(stage).size() == 2);
    return stage;
  }

  /** Writes the list to this file, through the free-version notice and the native save dialog. */
  static void write(Stage stage, File out) {
    Fx.click(stage, "write");
    // The notice is awaited, not answered only if asked, so it must appear on every write.
    Window notice = Fx.waitWindowWith("Free Version");
    Fx.click(notice, "OK");
    Fx.chooseInNativeDialog("Specify Destination File", out);
  }

  @Test
  void droppedMoviesAreSortedWithTotalAndPlayInTurn() throws Exception {
    Stage stage = withTwoMovies();
    assertEquals(List.of("trip-1.mp4 00:00:02", "trip-2.mp4 00:00:03"),
        rows(stage).stream().map(r -> r.substring(0, r.length() - 4)).collect(Collectors.toList()));
    // 2 s plus 3 s gives the 00:00:05 total.
    assertTrue(total(stage).startsWith("Total Time:00:00:05."));
    Fx.waitFor("first selected", () -> table(stage).getSelectionModel().getSelectedIndex() == 0);
    // The selection moves to row 1 by itself when the first clip ends.
    Fx.waitFor("next plays at the end", () -> table(stage).getSelectionModel().getSelectedIndex() == 1);
    Fx.run(() -> table(stage).getSelectionModel().select(0));
    Fx.closeTool(stage, null);
  }

  @Test
  void removeAndClearAskFirst() throws Exception {
    Stage stage = withTwoMovies();
    Fx.run(() -> table(stage).getSelectionModel().select(1));
    // "No" leaves both rows; then "Yes" removes the selected second row, leaving one.
    for (String answer : new String[] { "No", "Yes" }) {
      Fx.click(stage, "remove");
      Window ask = Fx.waitWindowWith("Remove this movie file");
      Fx.click(ask, answer);
      Fx.waitClosed(ask);
    }
    assertEquals(1, rows(stage).size());
    Fx.click(stage, "clear");
    Window ask = Fx.waitWindowWith("Remove all movie files");
    Fx.click(ask, "Yes");
    Fx.waitFor("cleared", () -> rows(stage).isEmpty());
    Fx.closeTool(stage, null);
  }

  @Test
  void writeShowsNoticeAndJoinsMoviesOfOneFormatThatEveryPlayerDecodes() throws Exception {
    Stage stage = withTwoMovies();
    File again = new File(Files.createTempDirectory("again").toFile(), "trip-3.mp4");
    Files.copy(a.toPath(), again.toPath());
    Fx.drop(table(stage), again);
    Fx.waitFor("rows", () -> rows(stage).size() == 3);
    File out = new File(Files.createTempDirectory("joined").toFile(), "joined.mp4");
    write(stage, out);
    Fx.waitFor("written", () -> out.length() > 0);
    Fx.waitGone("Writing concatenated file");
    Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
        out.getPath()).start();
    double seconds = Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim());
    // Clips of 2, 3 and 2 s joined give 7 s, with 0.2 s allowed; ffprobe prints only the duration.
    assertEquals(7.0, seconds, 0.2);
    assertEquals("", Fx.decodeErrors(out));
    Fx.closeTool(stage, null);
  }

  @Test
  void aMovieGoneBeforeTheWriteIsNamedEachTimeAndTheListStillClears() throws Exception {
    Stage stage = open("No");
    File gone = new File(Files.createTempDirectory("gone").toFile(), "trip-0.mp4");
    Files.copy(a.toPath(), gone.toPath());
    Fx.drop(table(stage), gone, b);
    Fx.waitFor("rows", () -> rows(stage).size() == 2);
    // Deleting the file after the drop leaves a row whose file is gone.
    gone.delete();
    File out = new File(Files.createTempDirectory("joined").toFile(), "joined.mp4");
    // Both attempts must name the missing file, and no output file may be created.
    for (int attempt = 0; attempt < 2; attempt++) {
      write(stage, out);
      Window error = Fx.waitWindowWith("trip-0.mp4 (No such file or directory)");
      Fx.click(error, "OK");
      Fx.waitClosed(error);
    }
    assertFalse(out.exists());
    Fx.click(stage, "clear");
    Window ask = Fx.waitWindowWith("Remove all movie files");
    Fx.click(ask, "Yes");
    Fx.waitFor("cleared", () -> rows(stage).isEmpty());
    Fx.closeTool(stage, null);
  }

  @Test
  void reopenOffersToRestoreTheList() throws Exception {
    Stage stage = withTwoMovies();
    Fx.closeTool(stage, null);
    Stage again = open("Yes");
    Fx.waitFor("restored", () -> rows(again).size() == 2);
    Fx.closeTool(again, null);
  }

  @Test
  void commonNameAndFileTypeRules() throws Exception {
    FileNames names = new FileNames();
    // trip-1 and trip-2 give "trip"; names with nothing in common give the first one's base name,
    // "alpha".
    assertEquals("trip", names.commonName(List.of("trip-1.mp4", "trip-2.mp4")));
    assertEquals("alpha", names.commonName(List.of("alpha.mp4", "beta.mp4")));
    assertEquals("trip.mp4", names.withExtension("trip.mov", "mp4"));
    FileType.Detector detector = new FileType.Detector();
    assertEquals(FileType.MP4, detector.detect(a));
    File mp3 = File.createTempFile("tag", ".bin");
    // A file starting with the letters ID3 is detected as MP3 despite its .bin name, and an empty
    // file is UNKNOWN.
    Files.write(mp3.toPath(), new byte[] { 'I', 'D', '3', 3, 0 });
    assertEquals(FileType.MP3, detector.detect(mp3));
    File empty = File.createTempFile("empty", ".mp4");
    assertEquals(FileType.UNKNOWN, detector.detect(empty));
    // The duration is in milliseconds here: the 3 s clip must report at least 2900.
    assertTrue(new com.cm55.ve.media.holder.MovieHolder(b).getDuration() >= 2900);
  }
}
