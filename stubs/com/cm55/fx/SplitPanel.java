// Replacement for the author's absent helper library (com.cm55.fx): a SplitPane whose divider
// positions can be saved and restored, and whose panels can be hidden and shown again in place.
package com.cm55.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class SplitPanel {

  private final SplitPane split = new SplitPane();
  private final StackPane pane = new StackPane(split);
  private final Panel[] panels;

  /** False stacks the nodes top to bottom. */
  public SplitPanel(boolean horizontal, Node... nodes) {
    split.setOrientation(horizontal ? Orientation.HORIZONTAL : Orientation.VERTICAL);
    panels = new Panel[nodes.length];
    for (int i = 0; i < nodes.length; i++) panels[i] = new Panel(nodes[i]);
    split.getItems().addAll(nodes);
  }

  /** The panels at these indexes keep their size when the window is resized. */
  public SplitPanel withWeights(int... fixed) {
    for (int index : fixed) SplitPane.setResizableWithParent(panels[index].node, false);
    return this;
  }

  public void setSpacing(int spacing) {
    pane.setPadding(new Insets(spacing / 2.0));
  }

  public Pane getPane() { return pane; }

  public void setSizes(double[] sizes) {
    if (sizes != null && sizes.length == split.getDividers().size()) split.setDividerPositions(sizes);
  }

  public double[] getSizes() { return split.getDividerPositions(); }

  public Panel[] getPanels() { return panels; }

  /** One part of the split. */
  public class Panel {
    final Node node;

    Panel(Node node) { this.node = node; }

    /** While the property is false the panel leaves the split; it returns at its place. */
    public void bindVisible(BooleanProperty visible) {
      visible.addListener((o, ov, nv) -> update(nv));
      update(visible.get());
    }

    private void update(boolean visible) {
      if (!visible) { split.getItems().remove(node); return; }
      if (split.getItems().contains(node)) return;
      List<Node> order = new ArrayList<>();
      for (Panel p : panels) if (p == this || split.getItems().contains(p.node)) order.add(p.node);
      split.getItems().add(order.indexOf(node), node);
    }
  }
}
