package com.cm55.ve.page;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

/**
 * 設定ダイアログの基底。入力Iを表示し、OKならば保存結果を返す。Cancelならnullを返す。
 */
public abstract class SettingsPageBase<I, O> {

  private Node node;

  protected abstract String getTitle();

  protected abstract Node createNode();

  protected abstract void loadSettings(I input);

  protected abstract O saveSettings();

  protected Object save() {
    return saveSettings();
  }

  /** The node is built once and reused on every display. */
  protected void prepare() {
    if (node == null) node = createNode();
  }

  public Object process(Node owner, I input) {
    prepare();
    loadSettings(input);
    Dialog<ButtonType> dialog = new Dialog<>();
    dialog.setTitle(getTitle());
    if (owner != null && owner.getScene() != null) dialog.initOwner(owner.getScene().getWindow());
    dialog.setResizable(true);
    dialog.getDialogPane().setContent(node);
    dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
    Optional<ButtonType> result = dialog.showAndWait();
    if (result.orElse(ButtonType.CANCEL) != ButtonType.OK) return null;
    return save();
  }
}
