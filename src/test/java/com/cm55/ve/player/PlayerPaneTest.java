/*
 * Checks the movie player tool by driving its window with a 6 s clip made once for the class.
 * playing opens the tool without recovery, drops the clip and waits for the title and the
 * duration, and most tests start from it. Fx.position gives the playhead in milliseconds and is
 * compared with tolerances, because playback runs in real time, while times reads the two time
 * labels. Other tests check the stream volume the sound server reports, the picture overlay, the
 * waveform cache, resuming and saved settings.
 */
package com.cm55.ve.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cm55.subsupport.Fx;
import com.cm55.subsupport.Launcher;
import com.cm55.ve.cache.CacheManager;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

class PlayerPaneTest {

  static File movie;

  @BeforeAll
  static void makeMovie() {
    movie = Fx.movie("clip.mp4", 6);
  }

  static Stage open(String recoverAnswer) {
    return Fx.openTool("player", "play/pause", "Recover previous state of playing movie?", recoverAnswer);
  }

  static Pane screen(Window w) {
    return Fx.screen(w);
  }

  /** Position and duration, as the time labels show them. */
  static List<String> times(Window w) {
    // Only labels shaped HH:MM:SS.mmm are kept, for example "00:00:06.000", so the list holds the
    // position and then the duration.
    return Fx.call(() -> Fx.findAll(w.getScene().getRoot(), Label.class).stream().map(Label::getText)
        .filter(t -> t.matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3}")).collect(Collectors.toList()));
  }

  static Stage playing() {
    Stage stage = open("No");
    Fx.drop(screen(stage), movie);
    Fx.waitFor("title", () -> "clip.mp4".equals(stage.getTitle()));
    // Waiting on the duration label shows that the clip has been read, not only named in the
    // title.
    Fx.waitFor("duration", () -> times(stage).size() == 2 && times(stage).get(1).equals("00:00:06.000"));
    return stage;
  }

  @Test
  void droppedMoviePlaysAndPauses() {
    Stage stage = playing();
    Fx.waitFor("playing", () -> Fx.position(stage) > 500);
    Fx.click(stage, "play/pause");
    // The half-second wait lets the pause settle before the position is taken; the position must
    // then stay the same over 700 ms.
    Fx.sleep(500);
    long paused = Fx.position(stage);
    Fx.sleep(700);
    assertEquals(paused, Fx.position(stage));
    Fx.closeTool(stage, null);
  }

  /** Moves the position slider of the 6 s clip to this second and waits until the playhead is there. */
  static void seek(Stage stage, int seconds) {
    javafx.scene.control.Slider slider = Fx.positionSlider(stage, 6);
    Fx.run(() -> slider.setValue(seconds));
    // With 300 ms allowed, seeking to 4 passes once the position is between 3700 and 4300.
    Fx.waitFor("seek", () -> Math.abs(Fx.position(stage) - seconds * 1000) < 300);
  }

  @Test
  void positionSliderSeeks() {
    Stage stage = playing();
    Fx.click(stage, "play/pause");
    seek(stage, 4);
    Fx.closeTool(stage, null);
  }

  @Test
  void pausedSeekAfterTheEndStaysPaused() {
    Stage stage = playing();
    // Waiting past 5800 ms and one more second leaves playback stopped at the end of the 6 s clip.
    Fx.waitFor("end", () -> Fx.position(stage) > 5800);
    Fx.sleep(1000);
    Fx.click(stage, "play/pause");
    // Play after the end starts again from the beginning, so the position is expected between 300
    // and 3000 ms.
    Fx.waitFor("playing again", () -> Fx.position(stage) > 300 && Fx.position(stage) < 3000);
    Fx.click(stage, "play/pause");
    Fx.sleep(300);
    // The position must still be near 4000 ms 700 ms after a paused seek, so the seek did not
    // restart playback.
    seek(stage, 4);
    Fx.sleep(700);
    assertTrue(Math.abs(Fx.position(stage) - 4000) < 300, "" + Fx.position(stage));
    Fx.closeTool(stage, null);
  }

  /** The volume the sound server plays this program's stream at. */
  static String streamVolume() throws Exception {
    String all = new String(new ProcessBuilder("pactl", "list", "sink-inputs").start().getInputStream().readAllBytes());
    // pactl's output is split into one block per stream, and the block with this JVM's process id
    // is this program's.
    for (String input : all.split("Sink Input #")) {
      if (input.contains("application.process.id = \"" + ProcessHandle.current().pid() + "\"")) {
        // The greedy (?s).* makes the regex keep the text after the last line in the block that
        // starts with "Volume: ".
        return input.replaceAll("(?s).*\n\\s*Volume: ([^\n]*).*", "$1");
      }
    }
    return null;
  }

  @Test
  void firstMovieOfANewWindowPlaysAtTheSliderVolume() throws Exception {
    Stage stage = open("No");
    Slider volume = in(stage, "volume", Slider.class);
    // The slider is set to 40 before any movie, so the first stream must start at that level.
    Fx.run(() -> volume.setValue(40));
    Fx.drop(screen(stage), movie);
    Fx.waitFor("playing", () -> times(stage).size() == 2 && Fx.position(stage) > 500);
    String first = streamVolume();
    assertTrue(first.contains("%"), first);
    // Moving to 41 and back makes the slider apply its volume again; an unchanged reading shows
    // the stream was at 40 from the start.
    Fx.run(() -> volume.setValue(41));
    Fx.run(() -> volume.setValue(40));
    Fx.sleep(300);
    assertEquals(streamVolume(), first);
    // The sound server may give the next stream the volume this one ends with.
    Fx.run(() -> volume.setValue(90));
    Fx.sleep(300);
    Fx.closeTool(stage, null);
  }

  @Test
  void pictureOpensOverlayWhereDragSeeksAndEscCloses() {
    Stage stage = playing();
    Fx.click(stage, "play/pause");
    Fx.sleep(300);
    long before = Fx.position(stage);
    Pane screen = screen(stage);
    Fx.later(() -> {
      // A press and release at the same point, with no drag between, acts as a click on the
      // picture and opens the overlay.
      screen.fireEvent(mouse(MouseEvent.MOUSE_PRESSED, 100));
      screen.fireEvent(mouse(MouseEvent.MOUSE_RELEASED, 100));
    });
    Window overlay = Fx.waitWindow(w -> w.getScene() != null && w.getScene().getRoot() instanceof javafx.scene.control.DialogPane
        && Fx.find(w.getScene().getRoot(), ImageView.class, v -> true) != null);
    // The pane to drag is the one that has a drag handler.
    Pane pane = Fx.call(() -> Fx.find(overlay.getScene().getRoot(), Pane.class,
        p -> p.getOnMouseDragged() != null));
    Fx.run(() -> {
      // Dragging from x 200 to 100, 100 px to the left, must move the position 2000 ms forward.
      pane.fireEvent(mouse(MouseEvent.MOUSE_PRESSED, 200));
      pane.fireEvent(mouse(MouseEvent.MOUSE_DRAGGED, 100));
      pane.fireEvent(mouse(MouseEvent.MOUSE_RELEASED, 100));
    });
    Fx.waitFor("drag seek", () -> Math.abs(Fx.position(stage) - (before + 2000)) < 300);
    Fx.run(() -> overlay.getScene().getRoot().fireEvent(
        new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false)));
    Fx.waitClosed(overlay);
    Fx.closeTool(stage, null);
  }

  /** The first node of the type in the captioned box. */
  static <T extends javafx.scene.Node> T in(Window w, String caption, Class<T> type) {
    // The box is the TitledPane holding a Label with exactly the caption text, and the first node
    // of the type inside it is returned.
    return Fx.call(() -> Fx.find(Fx.find(w.getScene().getRoot(), com.cm55.fx.TitledPane.class,
        t -> Fx.find(t, Label.class, l -> l.getText().equals(caption)) != null), type, n -> true));
  }

  static MouseEvent mouse(javafx.event.EventType<MouseEvent> type, double x) {
    // The same x is used for scene and screen coordinates, at y 10, with the primary button down
    // and clickCount 1.
    return new MouseEvent(type, x, 10, x, 10, MouseButton.PRIMARY, 1, false, false, false, false,
        true, false, false, false, false, false, null);
  }

  @Test
  void waveformIsExtractedThenReadFromCache() {
    Stage stage = playing();
    File cacheDir = Launcher.createInjector().getInstance(CacheManager.class).getCacheDir();
    // The waveform files already present are counted, so the click must add a new one.
    File[] before = cacheDir.listFiles((d, n) -> n.startsWith("waveform-"));
    Fx.click(stage, "waveform");
    Fx.waitFor("waveform file", () -> cacheDir.listFiles((d, n) -> n.startsWith("waveform-")).length > before.length);
    Fx.closeTool(stage, null);
    Stage again = open("No");
    Fx.drop(screen(again), movie);
    Fx.waitFor("title", () -> "clip.mp4".equals(again.getTitle()));
    // The second drop must disable the waveform button, so the waveform from the cache was used.
    Fx.waitFor("cached waveform", () -> Fx.find(again.getScene().getRoot(), javafx.scene.control.Button.class,
        b -> "waveform".equals(b.getText())).isDisabled());
    Fx.closeTool(again, null);
  }

  @Test
  void reopenResumesAtSavedTime() {
    Stage stage = playing();
    Fx.click(stage, "play/pause");
    seek(stage, 3);
    Fx.closeTool(stage, null);
    Stage again = open("Yes");
    Fx.waitFor("resumed title", () -> "clip.mp4".equals(again.getTitle()));
    // Resuming at least 2800 ms in and not past 5900 shows that the saved 3 s was used, not the
    // end.
    Fx.waitFor("resumed time", () -> times(again).size() == 2 && Fx.position(again) >= 2800);
    assertFalse(Fx.position(again) > 5900);
    Fx.closeTool(again, null);
    assertTrue(true);
  }

  @Test
  void volumeIsSavedAndSpeedListWithout100IsRefused() {
    Stage stage = open("No");
    Fx.run(() -> in(stage, "volume", Slider.class).setValue(70));
    Fx.later(in(stage, "speed", javafx.scene.control.Button.class)::fire);
    String[] entries = { "50,150", "50,100" };
    // "50,150" has no 100 and is refused with a warning, after which the input dialog comes back
    // for "50,100".
    for (String entry : entries) {
      Window input = Fx.waitWindowWith("Enter comma separated speed list");
      Fx.run(() -> Fx.find(input.getScene().getRoot(), javafx.scene.control.TextField.class, t -> true).setText(entry));
      Fx.click(input, "OK");
      Fx.waitClosed(input);
      if (entry.equals("50,150")) {
        Window warning = Fx.waitWindowWith("Invalid values");
        Fx.click(warning, "OK");
      }
    }
    // A fresh injector loads what was stored, so volume 70 and the accepted speeds were saved.
    com.google.inject.Injector restarted = Launcher.createInjector();
    assertEquals(70, restarted.getInstance(com.cm55.ve.control.IntSetting.IntSettingProvider.class).load().value);
    assertEquals(List.of("50", "100"), List.of(restarted.getInstance(com.cm55.ve.control.SpeedSetting.SpeedSettingFactory.class).load().getSpeeds()));
    Fx.closeTool(stage, null);
  }
}
