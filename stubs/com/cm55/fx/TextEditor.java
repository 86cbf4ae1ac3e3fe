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

  private Double wantedTop;
  private int wantedPulses;
  private boolean following;

  /** Scrolls so that the line, counted from 0, is the top visible one. */
  public void scrollToLine(int line) {
    // A caret on another line goes to this line's start, so that the skin does not scroll back to
    // it. A text set just before is laid out only on a later pulse, and until then the position is
    // clamped to the old content: it is set again after each layout until it holds.
    String text = area.getText();
    int start = 0;
    for (int i = 0, next; i < line && (next = text.indexOf('\n', start)) >= 0; i++) start = next + 1;
    if (getCaretLine() != line) area.positionCaret(start);
    wantedTop = line * lineHeight();
    wantedPulses = 0;
    area.setScrollTop(wantedTop);
    if (following || area.getScene() == null) return;
    following = true;
    area.getScene().addPostLayoutPulseListener(this::keepWantedTop);
  }

  private void keepWantedTop() {
    if (wantedTop == null) return;
    if (Math.abs(area.getScrollTop() - wantedTop) < 0.5 || ++wantedPulses > 10) {
      wantedTop = null;
      return;
    }
    area.setScrollTop(wantedTop);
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
