/*
 * Creates the subtitle views by passing each call to an injected node factory: SubFileNode for
 * files, SlotNode for slots and SubtitleListView for the listener. SubFileNode, SubtitleListView
 * and SubtitleTimelineView cast these results back to those classes, so the returned types must
 * stay as they are.
 */
package com.cm55.ve.subtitle.view;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.search.Refresher;
import com.cm55.ve.search.SubFile;
import com.cm55.ve.search.SubFileView;
import com.cm55.ve.search.TextSlot;
import com.cm55.ve.subtitle.model.SubtitleViewFactory;
import com.cm55.ve.subtitle.model.SubtitleViewListener;
import com.cm55.ve.subtitle.view.SlotNode.SlotNodeFactory;
import com.cm55.ve.subtitle.view.SubFileNode.SubFileNodeFactory;
import com.cm55.ve.subtitle.view.SubtitleListView.SubtitleListViewFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class SubtitleViewFactoryImpl implements SubtitleViewFactory {

  @Inject
  private SubFileNodeFactory subFileViewFactory;
  @Inject
  private SlotNodeFactory slotViewFactory;
  @Inject
  private SubtitleListViewFactory listenerFactory;
  
  @Override
  public SubFileView createFileView(AppEnvironment environ, SubFile subFile) {
    return subFileViewFactory.create(environ, subFile);
  }

  @Override
  public Refresher createSlotView(AppEnvironment environ, TextSlot subSlot) {
    return slotViewFactory.create(environ, subSlot);
  }

  @Override
  public SubtitleViewListener createListener(AppEnvironment environ) {
    // Each call builds a new SubtitleListView. The model calls this once and caches the result.
    return listenerFactory.create(environ);
  }
    
}
