// Replacement for the author's absent helper library (com.cm55.fx): base of non-modal tool windows.
// Setting "ready" to true runs doShow and shows the window; a close request runs doClose, which
// hides it; hiding sets "ready" back to false.
package com.cm55.fx;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Scene;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

public abstract class Dialog2 {

  protected final Stage stage = new Stage();
  protected final Window window = stage;
  protected final ContentHolder contentHolder = new ContentHolder();
  protected final SimpleBooleanProperty ready = new SimpleBooleanProperty();

  public Dialog2() {
    stage.setScene(new Scene(contentHolder));
    ready.addListener((o, ov, nv) -> {
      if (nv && !stage.isShowing()) {
        doShow();
        stage.show();
      } else if (!nv && stage.isShowing()) {
        doClose();
      }
    });
    stage.setOnCloseRequest(e -> {
      e.consume();
      doClose();
    });
    stage.setOnHidden(e -> ready.set(false));
  }

  /** The scene's root, whose content fills the window. */
  public static class ContentHolder extends BorderPane {
    public void setContent(Node content) { setCenter(content); }
  }

  protected abstract void doShow();

  protected abstract void doClose();
}
