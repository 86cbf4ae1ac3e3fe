// Replacement for the author's absent helper library (com.cm55.fx): a list selection whose
// listeners get the selected index, -1 when cleared; selecting by code fires them too.
package com.cm55.fx;

public class SelectionModel<T> {

  private final javafx.scene.control.SelectionModel<T> model;

  public SelectionModel(javafx.scene.control.SelectionModel<T> model) {
    this.model = model;
  }

  public int getSelectedIndex() { return model.getSelectedIndex(); }

  public void select(int index) { model.clearAndSelect(index); }

  public void clearSelection() { model.clearSelection(); }

  public void addSelectionListener(Callback<Integer> callback) {
    model.selectedIndexProperty().addListener((o, ov, nv) -> callback.callback(nv.intValue()));
  }
}
