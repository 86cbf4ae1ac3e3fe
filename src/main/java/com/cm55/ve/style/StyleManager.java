/*
 * Applies the bundled stylesheet and window icon to stages and dialogs. Both resources are loaded
 * once, when the singleton is created. Each apply call replaces the target's stylesheet list with
 * the single bundled sheet, sets the application-wide user agent stylesheet to Modena and adds the
 * icon to the stage.
 */
package com.cm55.ve.style;

import com.google.inject.Singleton;

import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.scene.control.Dialog;
import javafx.scene.image.Image;
import javafx.stage.Stage;

@Singleton
public class StyleManager {
  
  private static final String RESOURCE_DIR = "/com/cm55/ve/res/";
 
  private Image icon = new Image(StyleManager.class.getResourceAsStream(RESOURCE_DIR + "icon.png"));
  
  String stylesheet= StyleManager.class.getResource(RESOURCE_DIR + "stylesheet.txt").toExternalForm();

  public void applyStyle(Stage stage) {
    applyStyles(stage,stage.getScene().getStylesheets());
  }
  
  public void applyDialogStyle(Dialog<?> dialog) {
    // The dialog's stage is taken from its pane's window, so the dialog must already have a
    // window.
    applyStyles((Stage)dialog.getDialogPane().getScene().getWindow(),dialog.getDialogPane().getStylesheets());
  }
  
  private void applyStyles(Stage stage, ObservableList<String> stylesheets) {
    stylesheets.clear();
    Application.setUserAgentStylesheet("MODENA");
    stylesheets.add(stylesheet);
    // Repeated calls on the same stage add the icon again each time.
    stage.getIcons().add(icon);
  }

}
