// Replacement for the author's absent helper library (com.cm55.fx): a TextField, or a TextArea when
// multiline. The change callback fires on user edits only, not on setText.
package com.cm55.fx;

import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class TextInput {

  private TextInputControl control = new TextField();
  private Callback<String> onChange;
  private Callback<KeyEvent> onKey;
  private boolean setting;

  public TextInput() {
    install();
  }

  public TextInput(String text) {
    this();
    setText(text);
  }

  private void install() {
    control.textProperty().addListener((o, ov, nv) -> {
      if (!setting && onChange != null) onChange.callback(nv);
    });
    control.addEventHandler(KeyEvent.KEY_PRESSED, e -> { if (onKey != null) onKey.callback(e); });
  }

  public TextInput multiline(boolean value) {
    String text = control.getText();
    control = value ? new TextArea(text) : new TextField(text);
    install();
    return this;
  }

  public TextInput onTextChanged(Callback<String> callback) {
    onChange = callback;
    return this;
  }

  public TextInput onKeyPressed(Callback<KeyEvent> callback) {
    onKey = callback;
    return this;
  }

  public void setFillWidth(boolean value) {
    HBox.setHgrow(control, value ? Priority.ALWAYS : Priority.NEVER);
    if (value) control.setMaxWidth(Double.MAX_VALUE);
  }

  public TextInputControl getNode() { return control; }

  public void setText(String text) {
    setting = true;
    try { control.setText(text); } finally { setting = false; }
  }

  public String getText() { return control.getText(); }
}
