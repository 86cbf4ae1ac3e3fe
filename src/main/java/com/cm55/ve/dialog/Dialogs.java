/*
 * Shows a modal text input dialog and waits for it to close.
 */
package com.cm55.ve.dialog;

import com.google.inject.Singleton;

import javafx.scene.Node;
import javafx.scene.control.TextInputDialog;

/**
 * 文字列を入力させるダイアログ。
 */
@Singleton
public class Dialogs {

  /** Returns the entered text, or null on cancel. */
  public String input(Node owner, String title, String message, String initial) {
    TextInputDialog dialog = new TextInputDialog(initial);
    dialog.setTitle(title);
    dialog.setHeaderText(message);
    // A node that is not yet in a scene leaves the dialog without an owner window.
    if (owner != null && owner.getScene() != null) dialog.initOwner(owner.getScene().getWindow());
    // Widens the field to about 40 characters.
    dialog.getEditor().setPrefColumnCount(40);
    return dialog.showAndWait().orElse(null);
  }
}
