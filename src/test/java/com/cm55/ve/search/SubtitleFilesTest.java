/*
 * Tests the subtitle loader, the writer, the search window and the time formats without the
 * editing windows. load runs the injected loader with NO_VIEWS, whose views do nothing, and
 * describe turns the loaded slots into one line of start-end:text entries for comparison. Each
 * file is written to a fresh temporary directory, and parsed times are in milliseconds. Only the
 * search test opens a window, owned by a stage made for the test.
 */
package com.cm55.ve.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cm55.subsupport.Fx;
import com.cm55.subsupport.Launcher;
import com.cm55.ve.cache.LineSeparatorSettings;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.util.TimeFormat;
import com.google.inject.Injector;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

public class SubtitleFilesTest {

  /** Views are handed in by the windows that show a file; here they do nothing. */
  public static final SubtitleViewFactory NO_VIEWS = new SubtitleViewFactory() {
    // Each slot view is a Refresher that does nothing, and the file view ignores the slot views
    // added to it.
    @Override public Refresher createSlotView(AppEnvironment environ, TextSlot subSlot) { return () -> {}; }
    @Override public SubFileView createFileView(AppEnvironment environ, SubFile subFile) {
      return new SubFileView() {
        @Override public void addSlotView(Refresher slotView) {}
        @Override public void removeSlotView(Refresher slotView) {}
        @Override public void refresh() {}
      };
    }
  };

  /**
   * A Window2 subclass of its own, passed to the search window factory below.
   */
  @com.cm55.ve.cache.Serialized(version = 9191L)
  public static class SearchBounds extends com.cm55.ve.cache.Window2 {}

  /**
   * SRT starts with a byte-order mark and uses CRLF; SBV holds the same two cues with LF and no
   * cue numbers.
   */
  static final String SRT = "\uFEFF1\r\n00:00:01,000 --> 00:00:02,500\r\nHello\r\nworld\r\n\r\n2\r\n00:00:03,000 --> 00:00:04,000\r\nSecond\r\n\r\n";
  static final String SBV = "0:00:01.000,0:00:02.500\nHello\nworld\n\n0:00:03.000,0:00:04.000\nSecond\n";

  /**
   * By default JUnit makes a new test instance per test method, so each test gets its own
   * injector.
   */
  private final Injector injector = Launcher.createInjector();

  static File write(String name, String text) throws IOException {
    File file = new File(Files.createTempDirectory("subs").toFile(), name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  SubFile load(File file) throws IOException {
    return injector.getInstance(SubtitleFileLoader.class).load(new AppEnvironment(), file, NO_VIEWS);
  }

  static String describe(SubFile subFile) {
    // For example "1000-2500:Hello|world 3000-4000:Second": times in milliseconds, lines joined by
    // "|", slots by a space.
    return subFile.getSubSlots().stream()
        .map(s -> s.getTimeSpan().getStart() + "-" + s.getTimeSpan().getEnd() + ":" + String.join("|", s.getLines()))
        .collect(Collectors.joining(" "));
  }

  @Test
  void readsSrtSbvAndOtherExtensions() throws IOException {
    String expected = "1000-2500:Hello|world 3000-4000:Second";
    // The upper-case ".SRT" is still read as SRT; .txt files are read by content, both as SRT
    // without its byte-order mark and as SBV.
    assertEquals(expected, describe(load(write("a.SRT", SRT))));
    assertEquals(expected, describe(load(write("a.sbv", SBV))));
    assertEquals(expected, describe(load(write("a.txt", SRT.substring(1)))));
    assertEquals(expected, describe(load(write("b.txt", SBV))));
  }

  @Test
  void writesBackWithTheSeparatorFromSettings() throws IOException {
    LineSeparatorSettings.LineSeparatorSettingsLoader separators = injector.getInstance(LineSeparatorSettings.LineSeparatorSettingsLoader.class);
    LineSeparatorSettings setting = separators.load();
    // The separator saved here is the one the writer uses for both formats.
    setting.separator = "\r\n";
    separators.save(setting);
    SubFile subFile = load(write("a.srt", SRT));
    // An offset of 60000 ms shifts every cue by one minute, so 1000 ms becomes 00:01:01,000.
    subFile.setOffset(60000);
    File dir = Files.createTempDirectory("out").toFile();
    SubtitleFileWriter writer = injector.getInstance(SubtitleFileWriter.class);
    File srt = new File(dir, "out.srt");
    File sbv = new File(dir, "out.sbv");
    writer.write(subFile, srt);
    writer.write(subFile, sbv);
    // The written SRT has no byte-order mark, though the loaded file had one.
    assertEquals("1\r\n00:01:01,000 --> 00:01:02,500\r\nHello\r\nworld\r\n\r\n2\r\n00:01:03,000 --> 00:01:04,000\r\nSecond\r\n\r\n",
        new String(Files.readAllBytes(srt.toPath()), StandardCharsets.UTF_8));
    assertEquals("0:01:01.000,0:01:02.500\r\nHello\r\nworld\r\n\r\n0:01:03.000,0:01:04.000\r\nSecond\r\n\r\n",
        new String(Files.readAllBytes(sbv.toPath()), StandardCharsets.UTF_8));
    String shifted = "61000-62500:Hello|world 63000-64000:Second";
    // Loading the written files gives the shifted times, so the offset is written into them.
    assertEquals(shifted, describe(load(srt)));
    assertEquals(shifted, describe(load(sbv)));
    // A .txt target is refused with IOException.
    assertThrows(IOException.class, () -> writer.write(subFile, new File(dir, "out.txt")));
  }

  @SuppressWarnings("unchecked")
  @Test
  void searchWindowListsSlotsWithEveryWord() throws IOException {
    Fx.launcher();
    // A third cue, "hello again", with LF endings, makes "hello" match two slots.
    SubFile subFile = load(write("a.srt", SRT + "3\n00:00:05,000 --> 00:00:06,000\nhello again\n"));
    List<TextSlot> picked = new ArrayList<>();
    Fx.run(() -> {
      Stage owner = new Stage();
      Button ownerNode = new Button("owner");
      owner.setScene(new Scene(ownerNode));
      owner.show();
      // The engine's callback adds the picked slot to picked, which is checked after a row is
      // selected.
      SearchWindow window = injector.getInstance(SearchWindow.SearchWindowFactory.class).create("search here", ownerNode,
          SearchEngine.ofSlots(subFile.getSubSlots(), picked::add), SearchBounds.class);
      window.readyProperty().set(true);
    });
    Window window = Fx.waitWindow(w -> w instanceof Stage && "search here".equals(((Stage) w).getTitle()));
    TextField field = Fx.call(() -> Fx.find(window.getScene().getRoot(), TextField.class, t -> true));
    // "HELLO" matches both hello slots regardless of case; "hello  world", with two spaces, needs
    // every word and matches only the first cue.
    String[][] cases = { { "", "no words to search" }, { "HELLO", "2 hits" }, { "hello  world", "1 hits" } };
    for (String[] c : cases) {
      Fx.run(() -> {
        field.setText(c[0]);
        field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
      });
      assertEquals(c[1], Fx.call(() -> Fx.find(window.getScene().getRoot(), Label.class, l -> l.getText().endsWith("hits") || l.getText().startsWith("no words")).getText()));
    }
    Fx.run(() -> Fx.find(window.getScene().getRoot(), TableView.class, t -> true).getSelectionModel().select(0));
    // The pause gives the selection time to reach the callback before picked is read.
    Fx.sleep(300);
    assertEquals(List.of(subFile.getSubSlots().get(0)), Fx.call(() -> picked));
    Fx.run(window::hide);
  }

  @Test
  void srtParserRules() throws IOException {
    String srt = "junk before\n1\n00:00:01,000 --> 00:00:02,000\nline one\nline two\n\n2\nnot a time line\n3\n00:00:05,000 --> 00:00:06,000\n4\n\n4\n00:00:07,000 --> 00:00:08,000\nlast\n";
    // The junk line is skipped. Cue 2 is dropped because its time line is bad, and reading resumes
    // at cue 3, whose text is just "4". The next "4", which comes before a time line, starts cue
    // 4.
    assertEquals("1000-2000:line one|line two 5000-6000:4 7000-8000:last", describe(load(write("r.srt", srt))));
    // An empty file, or one without any cue, loads as null.
    assertNull(load(write("empty.srt", "")));
    assertNull(load(write("junk.srt", "nothing\nhere\n")));
  }

  @Test
  void sbvParserRules() throws IOException {
    String sbv = "junk\n0:00:01.000,0:00:02.000\nfirst, with comma\n\nsecond line after blank\n\n0:00:03.5,0:00:04.25\nlast\n";
    // A comma in the text is not taken for a time, and a blank line inside a cue stays as an empty
    // line ("||"). Short fractions count as parts of a second: .5 is 500 ms and .25 is 250 ms.
    assertEquals("1000-2000:first, with comma||second line after blank 3500-4250:last", describe(load(write("r.sbv", sbv))));
    assertNull(load(write("junk.sbv", "no times\n")));
  }

  @Test
  void normalizeCutsOverlapsAndDropsSlotsStartingEarlier() throws IOException {
    // Cue a (1000-3000) overlaps b (2500-4000) and is cut to end at 2500. Cue c starts at 2000,
    // before b, and is dropped, while d is kept, leaving 3 slots.
    String srt = "1\n00:00:01,000 --> 00:00:03,000\na\n\n2\n00:00:02,500 --> 00:00:04,000\nb\n\n3\n00:00:02,000 --> 00:00:05,000\nc\n\n4\n00:00:06,000 --> 00:00:07,000\nd\n";
    SubFile subFile = load(write("n.srt", srt));
    assertEquals("1000-2500:a 2500-4000:b 6000-7000:d", describe(subFile));
    assertEquals(3, subFile.getSubSlots().size());
  }

  @Test
  void timeFormats() {
    // 62500 ms is 1 min 2.5 s: SRT uses two-digit hours and a comma, SBV one-digit hours and a
    // dot. 3662005 ms is 1 h 1 min 2 s 5 ms, and 3725 s is 1:02:05.
    assertEquals("00:01:02,500", TimeFormat.formatSrt(62500));
    assertEquals("0:01:02.500", TimeFormat.formatSbv(62500));
    assertEquals("01:01:02.005", TimeFormat.format(3662005));
    assertEquals("1:02:05", TimeFormat.secondsToTime(3725));
  }
}
