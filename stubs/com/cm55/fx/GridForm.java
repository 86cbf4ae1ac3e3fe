// Replacement for the author's absent helper library (com.cm55.fx): a GridPane of labelled rows.
package com.cm55.fx;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class GridForm {

  private final GridPane grid = new GridPane();
  private final ColumnConstraints labels = new ColumnConstraints();
  private int rows;

  public GridForm() {
    ColumnConstraints fields = new ColumnConstraints();
    fields.setHgrow(Priority.ALWAYS);
    grid.getColumnConstraints().addAll(labels, fields);
  }

  public GridForm setGap(int gap) {
    grid.setHgap(gap);
    grid.setVgap(gap);
    return this;
  }

  public GridForm setLabelWidth(int width) {
    labels.setPrefWidth(width);
    return this;
  }

  public GridForm addRow(String label, Node field) {
    grid.addRow(rows++, new Label(label), field);
    return this;
  }

  public GridPane getNode() { return grid; }
}
