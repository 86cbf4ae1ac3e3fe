/*
 * Row with a "ref" toggle in a titled pane next to a timeline view. The toggle is bound to the
 * environment's REF_OPEN property, which MainLayout and CenterSplitPane use to show or hide the
 * left panel and the option panel, so switching it changes both. init must run before getPanel and
 * saveSettings.
 */
package com.cm55.ve.editor;

import com.cm55.fx.BorderRow;
import com.cm55.fx.TitledPane;
import com.cm55.fx.ToggleItem;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.subslot.ViewSettings;
import com.cm55.ve.subtitles.timeline.TimelineView;
import com.google.inject.Inject;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.layout.Pane;

public class RefPanel {

  @Inject private TimelineView.TimelineViewFactory timelineViewFactory;

  private ToggleItem refToggle;

  private Pane panel;

  public void init(AppEnvironment environ) {
    refToggle = new ToggleItem("ref");
    panel =     new BorderRow(
        new TitledPane("ref", refToggle.getNode()),
        timelineViewFactory.create(environ).getPane(),
        null
      ).getPane();
    
    // The cast needs REF_OPEN to be stored as a SimpleBooleanProperty; the layout classes read the
    // same entry as a BooleanProperty.
    refToggle.bind((SimpleBooleanProperty)environ.get("REF_OPEN"));
  }

  /** ペインを取得する */
  public Pane getPanel() { return panel; }

  public void applySettings(ViewSettings setting) {
  }

  /** 設定を保存する。 */
  public void saveSettings(ViewSettings setting) {
    // Stores the toggle's current state in refListTableVisible.
    setting.refListTableVisible = refToggle.isSelected();
  }


}
