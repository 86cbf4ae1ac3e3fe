// Replacement for the author's absent helper library (com.cm55.fx): modal message and yes/no
// boxes. The owner may be null. A box closed unanswered counts as "no".
package com.cm55.fx;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

public class Dialogs {

  private static Alert alert(AlertType type, Node owner, String message, ButtonType... buttons) {
    Alert alert = new Alert(type, message, buttons);
    alert.setHeaderText(null);
    if (owner != null && owner.getScene() != null && owner.getScene().getWindow() != null) {
      alert.initOwner(owner.getScene().getWindow());
    }
    alert.setResizable(true);
    return alert;
  }

  public static void showError(Node owner, String message) {
    alert(AlertType.ERROR, owner, message, ButtonType.OK).showAndWait();
  }

  public static void showMessage(Node owner, String message) {
    alert(AlertType.INFORMATION, owner, message, ButtonType.OK).showAndWait();
  }

  public static void showWarning(Node owner, String message) {
    alert(AlertType.WARNING, owner, message, ButtonType.OK).showAndWait();
  }

  /** Asks yes or no; true when the user answered yes. */
  public static boolean confirm(Node owner, String message) {
    return alert(AlertType.CONFIRMATION, owner, message, ButtonType.YES, ButtonType.NO)
        .showAndWait().orElse(ButtonType.NO) == ButtonType.YES;
  }

  /** Asks yes or no; true when the user did not answer yes. */
  public static boolean declined(Node owner, String message) {
    return !confirm(owner, message);
  }

  /** Asks, and runs the action on yes only. */
  public static void confirm(Node owner, String message, Runnable action) {
    if (confirm(owner, message)) action.run();
  }
}
