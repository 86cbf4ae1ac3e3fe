// Replacement for the author's absent helper library (com.cm55.fx): a ComboBox over ChoiceItems,
// selecting by key. The callback fires on user picks only.
package com.cm55.fx;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;

public class ChoiceSelector<T> {

  private final ChoiceItems<T> items;
  private final ComboBox<T> combo = new ComboBox<>();
  private Callback<T> onSelected;
  private boolean selecting;

  public ChoiceSelector(ChoiceItems<T> items) {
    this.items = items;
    combo.getItems().setAll(items.items);
    combo.setCellFactory(l -> new Cell());
    combo.setButtonCell(new Cell());
    combo.valueProperty().addListener((o, ov, nv) -> {
      if (!selecting && nv != null && onSelected != null) onSelected.callback(nv);
    });
  }

  private class Cell extends ListCell<T> {
    @Override
    protected void updateItem(T item, boolean empty) {
      super.updateItem(item, empty);
      setText(empty || item == null ? null : items.label.apply(item));
    }
  }

  public ChoiceSelector<T> setOnSelected(Callback<T> callback) {
    onSelected = callback;
    return this;
  }

  public void select(T item) {
    selecting = true;
    try { combo.setValue(items.find(item)); } finally { selecting = false; }
  }

  public ComboBox<T> getNode() { return combo; }
}
