// Replacement for the author's absent helper library (com.cm55.fx): a captioned box. It is a Pane,
// so it can stand wherever a Pane or Region is expected.
package com.cm55.fx;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

public class TitledPane extends StackPane {

  public TitledPane(String caption, Node content) {
    Label label = new Label(caption);
    label.setStyle("-fx-font-weight: bold;");
    BorderPane inner = new BorderPane(content);
    inner.setTop(label);
    BorderPane.setMargin(label, new Insets(0, 0, 3, 0));
    getChildren().add(inner);
    setPadding(new Insets(4));
    setStyle("-fx-border-color: #b0b0b0; -fx-border-radius: 3;");
  }
}
