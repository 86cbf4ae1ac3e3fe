// Replacement for the author's absent helper library (com.cm55.fx): a ComboBox whose items are
// shown through a label function.
package com.cm55.fx;

import java.util.function.Function;

import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;

public class ComboBuilder<T> {

  private final ComboBox<T> combo = new ComboBox<>();
  private final SelectionModel<T> selection;

  public ComboBuilder() {
    selection = new SelectionModel<>(combo.getSelectionModel());
  }

  public ComboBuilder<T> withLabel(Function<T, String> label) {
    combo.setCellFactory(l -> new ListCell<T>() {
      @Override protected void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        setText(empty || item == null ? null : label.apply(item));
      }
    });
    combo.setButtonCell(combo.getCellFactory().call(null));
    return this;
  }

  public ObservableList<T> getItems() { return combo.getItems(); }

  public SelectionModel<T> getSelectionModel() { return selection; }

  public ComboBox<T> getNode() { return combo; }
}
