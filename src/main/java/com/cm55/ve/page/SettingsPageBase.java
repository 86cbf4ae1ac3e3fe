/*
 * Base for a settings dialog that loads the given input, shows the dialog modally and returns the
 * saved result on OK. Subclasses supply the title, the content and the load and save steps.
 * process calls them in this order: prepare, loadSettings, onShow, wait, onHide, save.
 */
package com.cm55.ve.page;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

/**
 * 設定ダイアログの基底。入力Iを表示し、OKならば保存結果を返す。Cancelならnullを返す。
 */
public abstract class SettingsPageBase<I, O> {

  /** The one dialog, shown again on every call. */
  protected final Dialog<ButtonType> stage = new Dialog<>();

  private Node node;

  protected abstract String getTitle();

  protected abstract Node createNode();

  protected abstract void loadSettings(I input);

  protected abstract O saveSettings();

  protected Object save() {
    return saveSettings();
  }

  /** Runs just before the dialog shows. */
  protected void onShow() {}

  /** Runs after the dialog has closed. */
  protected void onHide() {}

  /** The node is built once and reused on every display. */
  protected void prepare() {
    // The content node also marks that setup has already run.
    if (node != null) return;
    node = createNode();
    stage.setTitle(getTitle());
    stage.setResizable(true);
    stage.getDialogPane().setContent(node);
    stage.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
  }

  public Object process(Node owner, I input) {
    prepare();
    loadSettings(input);
    // The owner is set at most once, on the first call whose node is in a scene.
    if (stage.getOwner() == null && owner != null && owner.getScene() != null) stage.initOwner(owner.getScene().getWindow());
    onShow();
    Optional<ButtonType> result = stage.showAndWait();
    onHide();
    // Closing the dialog without pressing a button counts as cancel.
    if (result.orElse(ButtonType.CANCEL) != ButtonType.OK) return null;
    return save();
  }
}
