// Replacement for the author's absent helper library (com.cm55.fx): a group of toggle buttons, one
// selected; the callback gets the picked index.
package com.cm55.fx;

import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;

public class ToggleChoice {

  private final HBox box = new HBox();
  private final ToggleGroup group = new ToggleGroup();
  private Callback<Integer> onSelected;

  private ToggleChoice(String... labels) {
    for (String label : labels) {
      ToggleButton button = new ToggleButton(label);
      button.setToggleGroup(group);
      box.getChildren().add(button);
    }
    group.selectedToggleProperty().addListener((o, ov, nv) -> {
      if (nv == null) { ov.setSelected(true); return; }
      if (onSelected != null) onSelected.callback(box.getChildren().indexOf(nv));
    });
  }

  public void select(int index) {
    ((ToggleButton) box.getChildren().get(index)).setSelected(true);
  }

  public HBox getNode() { return box; }

  public static class Builder {
    private final String[] labels;

    public Builder(String... labels) { this.labels = labels; }

    public ToggleChoice setOnSelected(Callback<Integer> callback) {
      ToggleChoice choice = new ToggleChoice(labels);
      choice.onSelected = callback;
      return choice;
    }
  }
}
