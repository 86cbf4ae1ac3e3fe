// Replacement for the author's absent helper library (com.cm55.fx): a group of radio buttons.
package com.cm55.fx;

import javafx.geometry.Orientation;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Region;

public class OptionSelector {

  private final FlowPane pane;
  private final ToggleGroup group = new ToggleGroup();

  /** True lays the options out vertically. */
  public OptionSelector(boolean vertical) {
    pane = new FlowPane(vertical ? Orientation.VERTICAL : Orientation.HORIZONTAL, 10, 5);
  }

  public OptionSelector withOptions(String[] options) {
    for (String option : options) {
      RadioButton button = new RadioButton(option);
      button.setToggleGroup(group);
      pane.getChildren().add(button);
    }
    return this;
  }

  public void select(int index) {
    group.selectToggle(group.getToggles().get(index));
  }

  public int getSelectedIndex() {
    return group.getToggles().indexOf(group.getSelectedToggle());
  }

  public Region getRegion() { return pane; }
}
