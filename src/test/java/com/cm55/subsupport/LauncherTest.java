/*
 * Checks the launcher window: its title carries the version, and it offers LICENSE and HELP
 * buttons. It also checks that any licence entry that is not a valid key, the empty one included,
 * brings up a License Invalid box.
 */
package com.cm55.subsupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import javafx.scene.control.TextArea;
import javafx.stage.Stage;
import javafx.stage.Window;

class LauncherTest {

  @Test
  void startsWithLicenceAndHelpButtons() {
    Stage stage = Fx.launcher();
    assertEquals("SubSupport " + AppVersion.VERSION, Fx.call(stage::getTitle));
    assertEquals("LICENSE", Fx.buttonText(stage, "LICENSE"));
    assertEquals("HELP", Fx.buttonText(stage, "HELP"));
  }

  @Test
  void invalidOrEmptyLicenceIsRefused() {
    Stage stage = Fx.launcher();
    for (String entry : new String[] { "not a licence key", "" }) {
      Fx.click(stage, "LICENSE");
      // The licence dialog is the showing window that holds a text area.
      Window dialog = Fx.waitWindow(w -> w.getScene() != null
          && Fx.find(w.getScene().getRoot(), TextArea.class, t -> true) != null);
      Fx.run(() -> Fx.find(dialog.getScene().getRoot(), TextArea.class, t -> true).setText(entry));
      Fx.click(dialog, "OK");
      Window error = Fx.waitWindowWith("License Invalid");
      assertNotNull(error);
      Fx.click(error, "OK");
      Fx.waitClosed(error);
      // After each refusal the launcher button still reads LICENSE, and the loop then repeats the
      // whole path with the next entry.
      assertEquals("LICENSE", Fx.buttonText(stage, "LICENSE"));
    }
  }
}
