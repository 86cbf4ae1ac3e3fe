// Replacement for the author's absent helper library (com.cm55.fx): a javafx TableView over an
// ItemList, with column types that take a function from row to cell value.
package com.cm55.fx;

import java.util.function.Function;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

public class TableView<T> {

  private final javafx.scene.control.TableView<T> table = new javafx.scene.control.TableView<>();
  private ItemList<T> items = new ItemList<>();
  private final SelectionModel<T> selectionModel = new SelectionModel<>(table.getSelectionModel());

  public TableView() {
    table.setItems(items);
    table.setEditable(true);
  }

  @SafeVarargs
  public final TableView<T> addColumns(Column<T>... columns) {
    for (Column<T> column : columns) table.getColumns().add(column.column);
    return this;
  }

  public ItemList<T> getItems() { return items; }

  public void setItems(ItemList<T> items) {
    this.items = items;
    table.setItems(items);
  }

  public SelectionModel<T> getSelectionModel() { return selectionModel; }

  public javafx.scene.control.TableView<T> getNode() { return table; }

  public void setPlaceholder(Node node) { table.setPlaceholder(node); }

  public void scrollTo(int index) { table.scrollTo(index); }

  /** Rows can be dragged to another place in the list. */
  public void enableRowDrag() {
    table.setRowFactory(t -> {
      javafx.scene.control.TableRow<T> row = new javafx.scene.control.TableRow<>();
      row.setOnDragDetected(e -> {
        if (row.isEmpty()) return;
        javafx.scene.input.Dragboard board = row.startDragAndDrop(javafx.scene.input.TransferMode.MOVE);
        javafx.scene.input.ClipboardContent content = new javafx.scene.input.ClipboardContent();
        content.putString(Integer.toString(row.getIndex()));
        board.setContent(content);
        e.consume();
      });
      row.setOnDragOver(e -> {
        if (e.getDragboard().hasString()) e.acceptTransferModes(javafx.scene.input.TransferMode.MOVE);
        e.consume();
      });
      row.setOnDragDropped(e -> {
        int from = Integer.parseInt(e.getDragboard().getString());
        int to = row.isEmpty() ? items.size() - 1 : row.getIndex();
        T item = items.remove(from);
        items.add(Math.min(to, items.size()), item);
        selectionModel.select(items.indexOf(item));
        e.setDropCompleted(true);
        e.consume();
      });
      return row;
    });
  }

  /** Each column's header and width, in the order shown. */
  public ColumnState[] getColumnStates() {
    return table.getColumns().stream().map(c -> new ColumnState(c.getText(), c.getWidth())).toArray(ColumnState[]::new);
  }

  /** Puts the named columns in the stored order and widths; unknown names are skipped. */
  public void setColumnStates(ColumnState[] states) {
    int place = 0;
    for (ColumnState state : states) {
      for (javafx.scene.control.TableColumn<T, ?> column : table.getColumns()) {
        if (!column.getText().equals(state.name)) continue;
        table.getColumns().remove(column);
        table.getColumns().add(place++, column);
        column.setPrefWidth(state.width);
        break;
      }
    }
  }

  public static class ColumnState {
    public String name;
    public double width;

    public ColumnState(String name, double width) {
      this.name = name;
      this.width = width;
    }
  }

  /** A column of the table; its cell value comes from the row. */
  public static abstract class Column<T> {
    final javafx.scene.control.TableColumn<T, Object> column;

    Column(String header) {
      column = new javafx.scene.control.TableColumn<>(header);
      column.setSortable(false);
    }

    public Column<T> setWidth(double width) {
      column.setPrefWidth(width);
      return this;
    }
  }

  /** Values are ObservableValues of text (NameFormatter, StringProperty, MillisProperty) or TextCells. */
  public static class TextColumn<T> extends Column<T> {
    @SuppressWarnings("unchecked")
    public TextColumn(String header, Function<T, ?> value) {
      super(header);
      column.setCellValueFactory(f -> {
        Object v = value.apply(f.getValue());
        if (v instanceof TextCell) return (ObservableValue<Object>) (Object) NameFormatter.format(((TextCell) v).text);
        return (ObservableValue<Object>) v;
      });
    }

    @Override
    public TextColumn<T> setWidth(double width) {
      super.setWidth(width);
      return this;
    }
  }

  /** A column of whole numbers. */
  public static class NumberColumn<T> extends Column<T> {
    @SuppressWarnings("unchecked")
    public NumberColumn(String header, Function<T, javafx.beans.property.IntegerProperty> value) {
      super(header);
      column.setCellValueFactory(f -> (ObservableValue<Object>) (Object) value.apply(f.getValue()));
    }
  }

  /** A column of check boxes bound to each row's property; a click calls back with the row. */
  public static class CheckBoxColumn<T> extends Column<T> {
    private Callback<Object> onChange;

    @SuppressWarnings("unchecked")
    public CheckBoxColumn(String header, Function<T, javafx.beans.property.BooleanProperty> value) {
      super(header);
      column.setCellValueFactory(f -> (ObservableValue<Object>) (Object) value.apply(f.getValue()));
      column.setCellFactory(c -> new javafx.scene.control.TableCell<T, Object>() {
        private final javafx.scene.control.CheckBox box = new javafx.scene.control.CheckBox();
        {
          box.setOnAction(e -> {
            value.apply(getTableView().getItems().get(getIndex())).set(box.isSelected());
            if (onChange != null) onChange.callback(getIndex());
          });
        }

        @Override protected void updateItem(Object item, boolean empty) {
          super.updateItem(item, empty);
          if (!empty && item != null) box.setSelected((Boolean) item);
          setGraphic(empty || item == null ? null : box);
        }
      });
    }

    @SuppressWarnings("unchecked")
    public CheckBoxColumn<T> setOnChange(Callback<?> callback) {
      onChange = (Callback<Object>) callback;
      return this;
    }

    @Override
    public CheckBoxColumn<T> setWidth(double width) {
      super.setWidth(width);
      return this;
    }
  }

  /** A column with one button a row; the callback gets the row index. */
  public static class ActionButtonColumn<T> extends Column<T> {
    public ActionButtonColumn(String header, String text, Callback<Integer> onClick) {
      super(header);
      column.setCellFactory(c -> new javafx.scene.control.TableCell<T, Object>() {
        private final javafx.scene.control.Button button = new javafx.scene.control.Button(text);
        {
          button.setOnAction(e -> onClick.callback(getIndex()));
        }

        @Override protected void updateItem(Object item, boolean empty) {
          super.updateItem(item, empty);
          setGraphic(empty ? null : button);
        }
      });
    }
  }

  /** A column with one button a row that follows the row's flag; the callback gets the row index. */
  public static class ToggleColumn<T> extends Column<T> {
    @SuppressWarnings("unchecked")
    public ToggleColumn(String header, Function<T, javafx.beans.property.BooleanProperty> value, String text, Callback<Integer> onClick) {
      super(header);
      column.setCellValueFactory(f -> (ObservableValue<Object>) (Object) value.apply(f.getValue()));
      column.setCellFactory(c -> new javafx.scene.control.TableCell<T, Object>() {
        private final ActionButton button = new ActionButton(text, b -> onClick.callback(getIndex()));

        @Override protected void updateItem(Object item, boolean empty) {
          super.updateItem(item, empty);
          if (!empty && item != null) updateToggle(button, (Boolean) item);
          setGraphic(empty || item == null ? null : button.getNode());
        }
      });
    }

    /** Shows the button's state for the row's flag; by default it is enabled only when set. */
    protected void updateToggle(ActionButton button, boolean enabled) {
      button.setEnabled(enabled);
    }
  }

  /** A column of choice boxes bound to each row's property. */
  public static class ChoiceColumn<R, C> extends Column<R> {
    @SuppressWarnings("unchecked")
    public ChoiceColumn(String header, Function<R, javafx.beans.property.ObjectProperty<C>> value, ChoiceItems<C> items) {
      super(header);
      column.setCellValueFactory(f -> (ObservableValue<Object>) (Object) value.apply(f.getValue()));
      column.setCellFactory(c -> new javafx.scene.control.TableCell<R, Object>() {
        private final ChoiceSelector<C> selector = new ChoiceSelector<>(items)
            .setOnSelected(choice -> value.apply(getTableView().getItems().get(getIndex())).set(choice));

        @Override protected void updateItem(Object item, boolean empty) {
          super.updateItem(item, empty);
          if (!empty) selector.select((C) item);
          setGraphic(empty ? null : selector.getNode());
        }
      });
    }

    @Override
    public ChoiceColumn<R, C> setWidth(double width) {
      super.setWidth(width);
      return this;
    }
  }

  /** An editable text column bound to each row's property. */
  public static class MutableTextColumn<T> extends Column<T> {
    @SuppressWarnings("unchecked")
    public MutableTextColumn(String header, Function<T, javafx.beans.property.StringProperty> value) {
      super(header);
      column.setEditable(true);
      column.setCellValueFactory(f -> (ObservableValue<Object>) (Object) value.apply(f.getValue()));
      column.setCellFactory(c -> new javafx.scene.control.cell.TextFieldTableCell<T, Object>(new javafx.util.StringConverter<Object>() {
        @Override public String toString(Object o) { return o == null ? "" : o.toString(); }
        @Override public Object fromString(String text) { return text; }
      }));
      column.setOnEditCommit(e -> value.apply(e.getRowValue()).set((String) e.getNewValue()));
    }

    @Override
    public MutableTextColumn<T> setWidth(double width) {
      super.setWidth(width);
      return this;
    }
  }

  /** A cell's text with its background paint. */
  public static class TableCell {
    public final String text;
    public javafx.scene.paint.Paint fill;

    public TableCell() { this(""); }

    public TableCell(String text) { this.text = text; }
  }

  /** A fixed text cell value. */
  public static class TextCell {
    final String text;

    private TextCell(String text) { this.text = text; }

    public static TextCell of(String text) { return new TextCell(text); }
  }

  public static class NameFormatter {
    public static ObservableValue<String> format(String text) {
      return new ReadOnlyStringWrapper(text).getReadOnlyProperty();
    }
  }
}
