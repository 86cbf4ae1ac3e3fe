// Replacement for the author's absent helper library (com.cm55.fx): a one-column list of rows.
package com.cm55.fx;

import java.util.function.Function;

import javafx.collections.ObservableList;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

public class ListTable<T> {

  private final ListView<T> list = new ListView<>();
  private final SelectionModel<T> selection = new SelectionModel<>(list.getSelectionModel());

  public SelectionModel<T> getSelection() { return selection; }

  public ObservableList<T> getItems() { return list.getItems(); }

  /** The text each row shows. */
  public void addColumn(Function<T, String> text) {
    list.setCellFactory(l -> new ListCell<T>() {
      @Override protected void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        setText(empty || item == null ? null : text.apply(item));
      }
    });
  }

  public ListView<T> getNode() { return list; }

  public void scrollTo(int index) { list.scrollTo(index); }
}
