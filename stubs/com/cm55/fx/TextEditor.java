// Replacement for the author's absent helper library (com.cm55.fx): a TextArea with listeners for
// caret moves, scrolling and user edits, and access by line.
package com.cm55.fx;

import javafx.scene.control.TextArea;
import javafx.scene.layout.Region;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class TextEditor {

  private final TextArea area = new TextArea();
  private boolean setting;

  @SuppressWarnings("unchecked")
  public TextEditor setCaretListener(Callback<?> listener) {
    area.caretPositionProperty().addListener((o, ov, nv) -> ((Callback<Object>) listener).callback(nv));
    return this;
  }

  @SuppressWarnings("unchecked")
  public TextEditor setScrollListener(Callback<?> listener) {
    area.scrollTopProperty().addListener((o, ov, nv) -> ((Callback<Object>) listener).callback(nv));
    return this;
  }

  /** Called on the user's edits, not on setText. */
  @SuppressWarnings("unchecked")
  public TextEditor setModifiedListener(Callback<?> listener) {
    area.textProperty().addListener((o, ov, nv) -> { if (!setting) ((Callback<Object>) listener).callback(nv); });
    return this;
  }

  public TextEditor setFontSize(int size) {
    area.setFont(Font.font(size));
    return this;
  }

  public TextEditor setWrapText(boolean value) {
    area.setWrapText(value);
    return this;
  }

  public TextArea getTextArea() { return area; }

  public Region getRegion() { return area; }

  public void setText(String text) {
    setting = true;
    try { area.setText(text); } finally { setting = false; }
  }

  public String getText() { return area.getText(); }

  public void setCaretPosition(int position) { area.positionCaret(position); }

  public void select(int start, int end) { area.selectRange(start, end); }

  private double lineHeight() {
    Text probe = new Text("X");
    probe.setFont(area.getFont());
    return probe.getLayoutBounds().getHeight();
  }

  /** Scrolls so that the line, counted from 0, is the top visible one. */
  public void scrollToLine(int line) {
    // A caret on another line goes to this line's start, so that the skin does not scroll back to
    // it. Set again on the next pulse: a text set just before is laid out only then.
    String text = area.getText();
    int start = 0;
    for (int i = 0; i < line && text.indexOf('\n', start) >= 0; i++) start = text.indexOf('\n', start) + 1;
    if (getCaretLine() != line) area.positionCaret(start);
    double top = line * lineHeight();
    area.setScrollTop(top);
    javafx.application.Platform.runLater(() -> area.setScrollTop(top));
  }

  /** The caret's line, counted from 0. */
  public int getCaretLine() {
    String text = area.getText();
    int caret = Math.min(area.getCaretPosition(), text.length());
    int line = 0;
    for (int i = 0; i < caret; i++) if (text.charAt(i) == '\n') line++;
    return line;
  }

  /** The top visible line, counted from 0. */
  public int getTopLine() {
    return (int) Math.round(area.getScrollTop() / lineHeight());
  }
}
