/*
 * Builds a HELP button that opens a help page in the system browser. The page address is a fixed
 * base URL followed by a slot string, either one of the path constants or the window's help slot.
 */
package com.cm55.ve.control;

import com.cm55.fx.ActionButton;

import java.awt.Desktop;
import java.net.URI;

import javafx.scene.control.Button;

public class HelpButton {

  public static final String ROOT_PATH="";
  public static final String SETTINGS_PATH="/settings";
  public static final String MP4_CONCAT_PATH="/mp4Concat";
  public static final String MP4_CUT_PATH="/mp4Cut";
  public static final String PLAYER_PATH="/player";
  public static final String TRANSLATOR_PATH="/translator";
  public static final String SUB_EDIT_PATH="/subEdit";
  public static final String SUB_CONCAT_PATH="/subConcat";
  public static final String WB_SETTING_PATH = "/wbSetting";
  
  private ActionButton button;
  
  private static Desktop desktop = Desktop.getDesktop();
  private static final String HELP_BASE_URL="https://www.help-site.example/subsupport";

  public HelpButton(AppEnvironment environ) {
    // Uses the slot kept in the environment, which BaseWindow sets to the window title.
    this(environ.helpSlot);
  }
  
  public HelpButton(String helpSlot) {
    // Browse failures are printed and otherwise ignored, so the button just does nothing. The
    // desktop's browser service may keep its caller waiting, so the call runs on its own thread.
    button = new ActionButton("HELP", event->{
      // The path constants start with a slash, or are empty for the root page, so they append
      // straight to the base.
      String url = HELP_BASE_URL+helpSlot;
      Thread thread = new Thread(() -> {
        try {
          URI uri = new URI(url);
          desktop.browse(uri);
        } catch (Exception e) {
          e.printStackTrace();
        }
      });
      // As a daemon thread, a browse call still pending at exit does not keep the JVM running.
      thread.setDaemon(true);
      thread.start();
    });
  }
  public HelpButton withWidth(double value) {
    // Returns this so the width can be chained after construction.
    button.prefWidth(value);
    return this;
  }
  
  public Button getButton() {
    return button.getNode();
  }
 
}
