/*
 * Shows the slot strip held by the environment's SubFileManager as a scrolling timeline pane with
 * drag seeking. The factory gets a panel from Guice and initializes it with the environment before
 * returning it.
 */
package com.cm55.ve.editor.list;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.subslot.SubFileManager;
import com.cm55.ve.timeline.DragSeekController;
import com.cm55.ve.timeline.TimelinePane;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.scene.layout.Pane;

/**
 * 動画の下に、編集中の字幕スロットをタイムラインとして並べるパネル。ドラッグやクリックでシークする。
 */
public class ListPanel extends TimelinePane {

  @Singleton
  public static class ListPanelFactory {
    @Inject private Provider<ListPanel> provider;

    /** SubFileManager must already be in environ. */
    public ListPanel create(AppEnvironment environ) {
      ListPanel panel = provider.get();
      panel.initialize(environ);
      return panel;
    }
  }

  private void initialize(AppEnvironment environ) {
    // The cast holds only when slot lists come from SlotStrip.Factory, which is what the
    // launcher's module binds.
    super.init(environ, (SlotStrip) environ.getByType(SubFileManager.class).getSlotList());
    new DragSeekController<ListPanel>().attach(this, environ);
  }

  public Pane getPanel() {
    return getWrapper();
  }
}
