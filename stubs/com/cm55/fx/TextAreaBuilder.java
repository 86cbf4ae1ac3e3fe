// Replacement for the author's absent helper library (com.cm55.fx): a TextArea with chained
// setters. The text callback fires on user edits only, not on setText.
package com.cm55.fx;

import javafx.scene.control.TextArea;
import javafx.scene.input.KeyEvent;
import javafx.scene.text.Font;

public class TextAreaBuilder {

  private final TextArea area = new TextArea();
  private boolean setting;

  public TextArea getControl() { return area; }

  public TextAreaBuilder setEditable(boolean value) { area.setEditable(value); return this; }

  public TextAreaBuilder setWrapText(boolean value) { area.setWrapText(value); return this; }

  public TextAreaBuilder setEnabled(boolean value) { area.setDisable(!value); return this; }

  public TextAreaBuilder setFont(Font font) { area.setFont(font); return this; }

  public TextAreaBuilder onKeyPressed(Callback<KeyEvent> callback) {
    area.addEventHandler(KeyEvent.KEY_PRESSED, callback::callback);
    return this;
  }

  public TextAreaBuilder onTextChanged(Callback<String> callback) {
    area.textProperty().addListener((o, ov, nv) -> { if (!setting) callback.callback(nv); });
    return this;
  }

  public TextAreaBuilder setOnFocus(Callback<?> callback) {
    area.focusedProperty().addListener((o, ov, nv) -> { if (nv) callback.callback(null); });
    return this;
  }

  public void setText(String text) {
    setting = true;
    try { area.setText(text); } finally { setting = false; }
  }

  public String getText() { return area.getText(); }

  public void clear() { setText(""); }

  public void setCaretPosition(int pos) { area.positionCaret(pos); }

  public int getCaretPosition() { return area.getCaretPosition(); }

  public String getSelectedText() { return area.getSelectedText(); }
}
