// Replacement for the author's absent helper library (com.cm55.fx): a modal dialog offering one
// choice among several radio buttons; showChoice gives the chosen index, negative on cancel.
package com.cm55.fx;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

public class SelectDialog {

  protected ToggleGroup selection;
  protected Dialog<ButtonType> dialog;
  private VBox content;

  protected void setup(Node owner, String title, String message, String... choices) {
    dialog = new Dialog<>();
    dialog.setTitle(title);
    if (owner != null && owner.getScene() != null) dialog.initOwner(owner.getScene().getWindow());
    selection = new ToggleGroup();
    content = new VBox(8, new Label(message));
    for (String choice : choices) {
      RadioButton button = new RadioButton(choice);
      button.setToggleGroup(selection);
      content.getChildren().add(button);
    }
    selection.selectToggle(selection.getToggles().get(0));
    dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
  }

  protected void build() {
    dialog.getDialogPane().setContent(content);
  }

  protected int showChoice() {
    if (dialog.showAndWait().orElse(ButtonType.CANCEL) != ButtonType.OK) return -1;
    return selection.getToggles().indexOf(selection.getSelectedToggle());
  }
}
