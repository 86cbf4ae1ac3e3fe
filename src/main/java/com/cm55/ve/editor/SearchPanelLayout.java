/*
 * Stacks the list panel above the play panel in a VBox. init builds both through their factories
 * and must run before getPanel, which returns null until then.
 */
package com.cm55.ve.editor;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.control.PositionPanel;
import com.cm55.ve.editor.list.ListPanel;
import com.google.inject.Inject;

import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

/**
 * リストパネルとプレイパネルを縦に並べたパネル。
 */
public class SearchPanelLayout {
  @Inject private PositionPanel.PlayPanelFactory playPanelFactory;
  @Inject private ListPanel.ListPanelFactory listPanelFactory;
  
  private Pane panel;
  
  public void init(AppEnvironment environ) {
    panel = new VBox(
      listPanelFactory.create(environ).getPanel(),
      playPanelFactory.create(environ).getContent()
    );
  }
  
  public Pane getPanel() { return panel;}
    
}
