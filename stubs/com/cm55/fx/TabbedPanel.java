// Replacement for the author's absent helper library (com.cm55.fx): a TabPane of fixed tabs.
package com.cm55.fx;

import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

public class TabbedPanel extends TabPane {

  public void addTab(String title, Node content) {
    Tab tab = new Tab(title, content);
    tab.setClosable(false);
    getTabs().add(tab);
  }
}
