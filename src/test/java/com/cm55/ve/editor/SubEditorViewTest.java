/*
 * Drives the subtitle editor window end to end. A generated ten-second movie is dropped in,
 * subtitle slots are made by typing in the editable text area at a seek position, and the
 * reference pane, subtitles map, search, function keys, settings dialog, saving and recovery are
 * checked. Helpers find TableViews by their placeholder label text and text areas by whether they
 * are editable, and they wait for the position label to show a time. Seeks go through the position
 * slider in seconds, and the label check is fixed to "00:00:ss", so every sought time must stay
 * under a minute.
 */
package com.cm55.ve.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cm55.subsupport.Fx;
import com.cm55.subsupport.Launcher;
import com.cm55.ve.subslot.KeyMap;
import com.cm55.ve.subslot.SlotSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

class SubEditorViewTest {

  static File movie, reference;

  @BeforeAll
  static void files() throws Exception {
    movie = Fx.movie("lesson.mp4", 10);
    // A two-entry SRT file, at 1 to 2 s and 4 to 5 s, used as the reference.
    reference = new File(Files.createTempDirectory("ref").toFile(), "ref.srt");
    Files.write(reference.toPath(), ("1\n00:00:01,000 --> 00:00:02,000\nfirst reference\n\n"
        + "2\n00:00:04,000 --> 00:00:05,000\nsecond reference\n").getBytes());
  }

  static Stage opened() {
    Stage stage = Fx.openTool("subtitle edit", "editing subtitles", "Recover last subtitles editing state?", "No");
    Fx.drop(Fx.screen(stage), movie);
    Fx.waitFor("movie", () -> "lesson.mp4".equals(stage.getTitle()));
    // Toggles playback once; slotBehindThePlayhead toggles it again to pause.
    Fx.click(stage, "play/pause");
    return stage;
  }

  @SuppressWarnings("unchecked")
  static TableView<Object> table(Window w, String placeholder) {
    // The edit and reference tables are told apart only by their placeholder text, "for edit" or
    // "for reference".
    return Fx.call(() -> Fx.find(w.getScene().getRoot(), TableView.class, t -> t.getPlaceholder() instanceof javafx.scene.control.Label
        && ((javafx.scene.control.Label) t.getPlaceholder()).getText().contains(placeholder)));
  }

  static List<String> rows(TableView<Object> t) {
    // Each row is column 0 and column 1 joined by a space. A reference row reads like
    // "00:00:01.000 first reference" once line breaks are removed.
    return Fx.call(() -> t.getItems().stream().map(r -> t.getColumns().get(0).getCellData(r) + " " + t.getColumns().get(1).getCellData(r))
        .collect(Collectors.toList()));
  }

  /** The editable area, and the read-only reference area. */
  static TextArea area(Window w, boolean editable) {
    return Fx.call(() -> Fx.find(w.getScene().getRoot(), TextArea.class, t -> t.isEditable() == editable));
  }

  static void seek(Window w, long ms) {
    javafx.scene.control.Slider slider = Fx.positionSlider(w, 10);
    // The slider works in seconds, so 1500 ms is set as 1.5, and the wait is on the whole second,
    // "00:00:01".
    Fx.run(() -> slider.setValue(ms / 1000.0));
    waitPosition(w, String.format("00:00:%02d", ms / 1000));
  }

  static void waitPosition(Window w, String shown) {
    Fx.waitFor("position " + shown, () -> Fx.find(w.getScene().getRoot(), javafx.scene.control.Label.class,
        l -> l.getText() != null && l.getText().startsWith(shown)) != null);
  }

  static void key(Window w, KeyCode code) {
    // A KEY_PRESSED with no modifiers is fired straight at the editable area.
    Fx.run(() -> area(w, true).fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false)));
  }

  static void close(Stage stage) {
    Fx.closeTool(stage, "really close?");
  }

  /** An opened window whose reference pane shows this file, of so many entries. */
  static Stage withReference(File file, int entries) {
    Stage stage = opened();
    // Selecting the "ref" toggle shows the reference table, which must appear before a file can be
    // dropped on it.
    Fx.run(() -> Fx.find(stage.getScene().getRoot(), javafx.scene.control.ToggleButton.class, b -> "ref".equals(b.getText())).setSelected(true));
    Fx.waitFor("reference table", () -> table(stage, "for reference") != null);
    TableView<Object> refs = table(stage, "for reference");
    Fx.drop(refs, file);
    Fx.waitFor("reference rows", () -> rows(refs).size() == entries);
    return stage;
  }

  @Test
  void referenceFileListsSlotsAndShowsTextAroundThePlayhead() {
    Stage stage = withReference(reference, 2);
    TableView<Object> refs = table(stage, "for reference");
    assertEquals("00:00:01.000 first reference", rows(refs).get(0).replace("\n", ""));
    Fx.click(stage, "play/pause");
    seek(stage, 1500);
    // At 1.5 s the first entry surrounds the playhead; the second starts 2.5 s later.
    Fx.waitFor("reference text", () -> area(stage, false).getText().contains("first reference"));
    // The second margin spinner: seconds shown after the playhead; three more bring in the next one.
    javafx.scene.control.Spinner<?> after = Fx.call(() -> Fx.findAll(stage.getScene().getRoot(), javafx.scene.control.Spinner.class).get(1));
    // Thirty decrements narrow the after margin until the entry at 4 s is no longer shown.
    Fx.run(() -> after.decrement(30));
    Fx.waitFor("narrow reference text", () -> !area(stage, false).getText().contains("second reference"));
    Fx.run(() -> after.increment(3));
    Fx.waitFor("wider reference text", () -> area(stage, false).getText().contains("second reference"));
    close(stage);
  }

  @Test
  void typingInsideAReferenceEntryMakesOneSlotWithTheWholeText() throws Exception {
    File longEntry = new File(Files.createTempDirectory("ref").toFile(), "long.srt");
    Files.write(longEntry.toPath(), "1\n00:00:06,000 --> 00:00:09,500\nlong reference\n".getBytes());
    Stage stage = withReference(longEntry, 1);
    // 8.2 s falls inside the single entry, which runs from 6 to 9.5 s.
    seek(stage, 8200);
    TextArea area = area(stage, true);
    Fx.clickAt(Fx.call(() -> area.localToScreen(area.getWidth() / 2, area.getHeight() / 2)));
    Fx.type("First slot here");
    // Typing goes through real key input, and the pause lets the area's changes reach the slot
    // table before it is read.
    Fx.sleep(1000);
    List<String> slots = rows(table(stage, "for edit"));
    assertEquals(1, slots.size(), "" + slots);
    // Typing inside the entry must give one slot holding the typed text, not one slot per key.
    assertTrue(slots.get(0).contains("First slot here"), slots.get(0));
    close(stage);
  }

  @Test
  void typingCreatesASlotEditingChangesItAndEmptyingDeletesIt() {
    Stage stage = opened();
    TableView<Object> edits = table(stage, "for edit");
    seek(stage, 3000);
    // Setting text at a position with no slot creates one, changing it updates the same slot, and
    // empty text removes it.
    Fx.run(() -> area(stage, true).setText("new line"));
    Fx.waitFor("slot created", () -> rows(edits).size() == 1);
    assertTrue(rows(edits).get(0).contains("new line"));
    Fx.run(() -> area(stage, true).setText("changed"));
    Fx.waitFor("slot changed", () -> rows(edits).get(0).contains("changed"));
    Fx.run(() -> area(stage, true).setText(""));
    Fx.waitFor("slot deleted", () -> rows(edits).isEmpty());
    close(stage);
  }

  /** A window with one slot at 3 s, paused at 8 s. */
  static Stage slotBehindThePlayhead(String text) {
    Stage stage = opened();
    seek(stage, 3000);
    Fx.run(() -> area(stage, true).setText(text));
    Fx.waitFor("slot created", () -> rows(table(stage, "for edit")).size() == 1);
    // The second play/pause pauses playback, so the seek to 8 s leaves the slot at 3 s behind the
    // playhead.
    Fx.click(stage, "play/pause");
    seek(stage, 8000);
    return stage;
  }

  @Test
  void subtitlesMapShowsTheSlotAndAClickSeeksToIt() throws Exception {
    Stage stage = slotBehindThePlayhead("mapped");
    javafx.scene.layout.Pane map = Fx.call(() -> Fx.find(stage.getScene().getRoot(), javafx.scene.layout.Pane.class,
        p -> p.getChildrenUnmodifiable().stream().anyMatch(c -> c instanceof javafx.scene.shape.Line)));
    // The map holds a Line plus one node per slot, so two children mean the slot is drawn.
    Fx.waitFor("slot on the map", () -> map.getChildrenUnmodifiable().size() == 2);
    // A click with the mouse 0.3 s into the slot.
    javafx.geometry.Point2D at = Fx.call(() -> map.localToScreen(map.getWidth() * 3.3 / 10, map.getHeight() / 2));
    Fx.clickAt(at);
    waitPosition(stage, "00:00:03");
    close(stage);
  }

  @Test
  void searchInTheEditedSlotsSeeksToTheHit() {
    Stage stage = slotBehindThePlayhead("find me");
    Fx.click(stage, "search");
    Window search = Fx.waitWindow(w -> w instanceof Stage && "Search in editing subtitles".equals(((Stage) w).getTitle()));
    Fx.run(() -> {
      javafx.scene.control.TextField field = Fx.find(search.getScene().getRoot(), javafx.scene.control.TextField.class, t -> true);
      // The query is upper case while the slot holds "find me", so a hit means matching ignores
      // case.
      field.setText("FIND");
      field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
    });
    Fx.waitFor("hit", () -> Fx.find(search.getScene().getRoot(), TableView.class, t -> t.getItems().size() == 1) != null);
    // Selecting the single hit must seek to the slot's start at 3 s.
    Fx.run(() -> Fx.find(search.getScene().getRoot(), TableView.class, t -> true).getSelectionModel().select(0));
    waitPosition(stage, "00:00:03");
    Fx.run(search::hide);
    close(stage);
  }

  @Test
  void functionKeysMoveAndResizeWithoutLosingTheSlot() {
    Stage stage = opened();
    TableView<Object> edits = table(stage, "for edit");
    seek(stage, 6000);
    Fx.run(() -> area(stage, true).setText("moving"));
    Fx.waitFor("slot created", () -> rows(edits).size() == 1);
    String before = rows(edits).get(0);
    key(stage, KeyCode.F6);
    // F6 must change the slot's row text; F4 afterwards must still leave exactly one slot.
    Fx.waitFor("slot moved", () -> !rows(edits).get(0).equals(before));
    key(stage, KeyCode.F4);
    Fx.sleep(300);
    assertEquals(1, rows(edits).size());
    close(stage);
  }

  @Test
  void settingsDialogRebindsKeysAndSetsInitialLength() {
    Stage stage = opened();
    Fx.later(Fx.call(() -> Fx.find(area(stage, true).getParent(), javafx.scene.control.Button.class, b -> "set".equals(b.getText())))::fire);
    Window settings = Fx.waitWindowWith("Initial Subtitle Element Size");
    Fx.run(() -> {
      for (Object row : Fx.find(settings.getScene().getRoot(), TableView.class, t -> true).getItems()) {
        // F1 is first rebound to NONE so Restore Default has something to undo.
        if (((FunctionKeyTable.KeyRow) row).getName().equals("F1")) ((FunctionKeyTable.KeyRow) row).selection.set(com.cm55.ve.subslot.FunctionKey.NONE);
      }
    });
    Fx.click(settings, "Restore Default");
    // The confirmation for restoring defaults is answered Yes only if it shows within 3000 ms.
    Fx.answerIfAsked("デフォルトに戻します", "Yes", 3000);
    // The spinner is set through its editor text, 3.5 s, before OK commits the dialog.
    Fx.run(() -> Fx.find(settings.getScene().getRoot(), javafx.scene.control.Spinner.class, s -> true).getEditor().setText("3.5"));
    Fx.click(settings, "OK");
    Fx.waitClosed(settings);
    com.google.inject.Injector restarted = Launcher.createInjector();
    // A new injector reads what the dialog persisted: an initial slot length of 3.5, and F1 back
    // on PLAY_PAUSE after the default restore.
    assertEquals(3.5, restarted.getInstance(SlotSettings.SlotSettingsFactory.class).load().initialSlotDuration, 0.001);
    assertEquals(com.cm55.ve.subslot.FunctionKey.PLAY_PAUSE, restarted.getInstance(KeyMap.KeyMapFactory.class).load().functionFor("F1"));
    close(stage);
  }

  @Test
  void saveAsNewReadsBackAndReopenRecoversTheFiles() throws Exception {
    Stage stage = opened();
    TableView<Object> edits = table(stage, "for edit");
    seek(stage, 7000);
    Fx.run(() -> area(stage, true).setText("saved line"));
    Fx.waitFor("slot created", () -> rows(edits).size() == 1);
    File out = new File(Files.createTempDirectory("edited").toFile(), "lesson.sbv");
    Fx.click(stage, "save as new");
    Fx.answerIfAsked("Free Version", "OK", 3000);
    Window format = Fx.waitWindowWith("Choose file format");
    Fx.click(format, "OK");
    // The format dialog is accepted as shown, and the save location comes from the native file
    // dialog.
    Fx.chooseInNativeDialog("Specify file to save as sbv", out);
    Fx.answerIfAsked("Free Version", "OK", 5000);
    Fx.waitFor("written", () -> out.length() > 0);
    com.cm55.ve.search.SubFile saved = Launcher.createInjector().getInstance(com.cm55.ve.search.SubtitleFileLoader.class)
        .load(new com.cm55.ve.control.AppEnvironment(), out, com.cm55.ve.search.SubtitleFilesTest.NO_VIEWS);
    // Loading the written file back gives one slot whose lines are exactly "saved line".
    assertEquals(List.of("saved line"), saved.getSubSlots().get(0).getLines());
    // This change is left unsaved and discarded by answering Yes on close; recovery must still
    // bring back the movie and one edited slot.
    Fx.run(() -> area(stage, true).setText("saved line changed"));
    Fx.closeWindow(stage);
    Window ask = Fx.waitWindowWith("really close?");
    Fx.click(ask, "Yes");
    Fx.waitClosed(stage);
    Stage again = Fx.openTool("subtitle edit", "editing subtitles", "Recover last subtitles editing state?", "Yes");
    Fx.waitFor("movie recovered", () -> "lesson.mp4".equals(again.getTitle()));
    Fx.waitFor("edited file recovered", () -> rows(table(again, "for edit")).size() == 1);
    close(again);
  }
}
