/*
 * Drives the settings window through the launcher and checks what is stored by reading settings
 * back through a new injector, as a restarted program would. It covers temp-folder changes saved
 * only on OK, restoring the default after a confirmation, and font size, line separator and
 * blocking saved at once. It also covers the version labels and cache trimming by age.
 */
package com.cm55.ve.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cm55.subsupport.AppVersion;
import com.cm55.subsupport.Fx;
import com.cm55.subsupport.Launcher;
import com.cm55.ve.media.MouseKeepAlive;
import com.google.inject.Injector;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.stage.Window;

class SettingsPageTest {

  /**
   * The settings window is found by its App Setting Folder label.
   */
  private Window openSettings() {
    Fx.click(Fx.launcher(), "Settings");
    return Fx.waitWindowWith("App Setting Folder");
  }

  private void close(Window window, String button) {
    Fx.click(window, button);
    Fx.waitClosed(window);
  }

  private static String labels(Window window) {
    StringBuilder sb = new StringBuilder();
    Fx.run(() -> Fx.findAll(window.getScene().getRoot(), Label.class).forEach(l -> sb.append(l.getText()).append('\n')));
    return sb.toString();
  }

  @Test
  void temporaryFileSettingsAreSavedOnOkOnly() throws Exception {
    // The stored limit before the test, which is expected to survive a Cancel.
    int before = Launcher.createInjector().getInstance(CacheManager.class).getSetting().getMaxWaveformSize();
    Window settings = openSettings();
    File base = Files.createTempDirectory("cache").toFile();
    // A limit that is not a number is dropped: the last one stays and the folder is saved.
    String[][] steps = { { "Cancel", "250" }, { "OK", "250" }, { "OK", "abc" } };
    for (String[] step : steps) {
      // Each step gets its own folder, named by button and value, so a folder left by an earlier
      // step cannot make a check pass.
      File dir = new File(base, "here-" + step[0] + step[1]);
      Fx.click(settings, "change setting");
      Window temp = Fx.waitWindowWith("Temporary File Location");
      Fx.run(() -> {
        // A Spinner's editor is itself a TextField, so the folder field is the one whose parent is
        // not a spinner.
        Fx.find(temp.getScene().getRoot(), TextField.class, t -> !(t.getParent() instanceof Spinner)).setText(dir.getPath());
        Fx.find(temp.getScene().getRoot(), Spinner.class, s -> true).getEditor().setText(step[1]);
      });
      close(temp, step[0]);
      // Only OK should show the folder in the settings labels, store 250 and create the folder.
      boolean saved = step[0].equals("OK");
      assertEquals(saved, labels(settings).contains("Directory: " + dir.getPath()));
      CacheSetting stored = Launcher.createInjector().getInstance(CacheManager.class).getSetting();
      // After the abc step the limit stays at the 250 saved one step earlier.
      assertEquals(saved ? 250 : before, stored.getMaxWaveformSize());
      assertEquals(saved, dir.isDirectory());
    }
    close(settings, "Cancel");
  }

  @Test
  void restoreDefaultAsksFirst() {
    Window settings = openSettings();
    Fx.click(settings, "change setting");
    Window temp = Fx.waitWindowWith("Temporary File Location");
    TextField field = Fx.call(() -> Fx.find(temp.getScene().getRoot(), TextField.class, t -> !(t.getParent() instanceof Spinner)));
    Fx.run(() -> field.setText("/somewhere/else"));
    // The field is checked only after both answers: No is expected to change nothing, and Yes to
    // put in the subsupport folder under the system temp folder.
    for (String answer : new String[] { "No", "Yes" }) {
      Fx.click(temp, "restore default");
      Window ask = Fx.waitWindowWith("Restore temporary file directory default?");
      close(ask, answer);
    }
    assertEquals(new File(System.getProperty("java.io.tmpdir"), "subsupport").getAbsolutePath(), Fx.call(field::getText));
    close(temp, "Cancel");
    close(settings, "Cancel");
  }

  @Test
  void fontSizeLineSeparatorAndBlockingAreSavedAtOnce() {
    Window settings = openSettings();
    Fx.run(() -> {
      Fx.find(settings.getScene().getRoot(), Slider.class, s -> true).setValue(25);
      ComboBox<?> combo = Fx.find(settings.getScene().getRoot(), ComboBox.class, c -> true);
      // The third separator entry is expected to store a lone CR.
      combo.getSelectionModel().select(2);
      Fx.find(settings.getScene().getRoot(), ToggleButton.class, t -> t.getText().equals("non blocking")).fire();
    });
    // Closing with Cancel must not undo these changes, since they are saved as soon as they are
    // made.
    close(settings, "Cancel");
    // A new injector reads the values back from storage, as after a restart.
    Injector restarted = Launcher.createInjector();
    assertEquals(25, restarted.getInstance(SettingsManager.class).getSettings().editFontSize);
    assertEquals("\r", restarted.getInstance(LineSeparatorSettings.LineSeparatorSettingsLoader.class).load().separator);
    assertFalse(restarted.getInstance(MouseKeepAlive.BlockerManager.class).isBlocking());
    Window again = openSettings();
    assertTrue(Fx.call(() -> Fx.find(again.getScene().getRoot(), ToggleButton.class, t -> t.getText().equals("non blocking")).isSelected()));
    close(again, "Cancel");
  }

  @Test
  void versionsShowProgramAndJava() {
    Window settings = openSettings();
    String text = labels(settings);
    assertTrue(text.contains("SubSupport: " + AppVersion.VERSION));
    assertTrue(text.contains("Java Version: " + System.getProperty("java.version")));
    assertTrue(text.contains("JavaFX Version: " + System.getProperty("javafx.runtime.version")));
    close(settings, "Cancel");
  }

  @Test
  void trimCacheDeletesOldestWaveformsDownToLimit() throws Exception {
    CacheManager manager = Launcher.createInjector().getInstance(CacheManager.class);
    File dir = Files.createTempDirectory("trim").toFile();
    CacheSetting setting = manager.getSetting();
    // Points the setting at a fresh folder with a limit of 1; the setSetting call below is
    // expected to trim the folder.
    setting.setDirectory(dir);
    setting.setMaxWaveformSize(1);
    File[] files = new File[3];
    for (int i = 0; i < 3; i++) {
      files[i] = new File(dir, CacheManager.WAVEFORM_PREFIX + i + CacheManager.TEMP_SUFFIX);
      // Three 400,000-byte waveform files, named with the cache prefix and suffix.
      try (RandomAccessFile f = new RandomAccessFile(files[i], "rw")) { f.setLength(400_000); }
      // Modification times one second apart make file 0 the oldest.
      files[i].setLastModified(1_000_000_000_000L + i * 1000);
    }
    File other = new File(dir, "subsupport-keep.tmp");
    // A larger file without the waveform prefix, which the test expects to be left alone.
    try (RandomAccessFile f = new RandomAccessFile(other, "rw")) { f.setLength(900_000); }
    manager.setSetting(setting);
    // Only the oldest file goes, leaving 800,000 bytes in the two newer waveforms.
    assertFalse(files[0].exists());
    assertTrue(files[1].exists() && files[2].exists() && other.exists());
  }
}
