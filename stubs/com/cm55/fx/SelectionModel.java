// Replacement for the author's absent helper library (com.cm55.fx): a list selection whose
// listeners get the selected index, -1 when cleared. Selection listeners hear every change, also
// select and clearSelection; index listeners hear only the rows the user picks.
package com.cm55.fx;

public class SelectionModel<T> {

  private final javafx.scene.control.SelectionModel<T> model;

  /** True while the program itself selects or clears. */
  private boolean selecting;

  public SelectionModel(javafx.scene.control.SelectionModel<T> model) {
    this.model = model;
  }

  public int getSelectedIndex() { return model.getSelectedIndex(); }

  public void select(int index) { byProgram(() -> model.clearAndSelect(index)); }

  public void clearSelection() { byProgram(model::clearSelection); }

  private void byProgram(Runnable change) {
    selecting = true;
    try { change.run(); } finally { selecting = false; }
  }

  public void addSelectionListener(Callback<Integer> callback) {
    model.selectedIndexProperty().addListener((o, ov, nv) -> callback.callback(nv.intValue()));
  }

  public void addIndexListener(Callback<Integer> callback) {
    model.selectedIndexProperty().addListener((o, ov, nv) -> { if (!selecting) callback.callback(nv.intValue()); });
  }
}
