/*
 * Adds to the search package's view factory a method that creates the listener the subtitle model
 * notifies when file views come and go. The file and slot view methods are redeclared with the
 * same signatures.
 */
package com.cm55.ve.subtitle.model;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.search.Refresher;
import com.cm55.ve.search.SubFile;
import com.cm55.ve.search.SubFileView;
import com.cm55.ve.search.TextSlot;

public interface SubtitleViewFactory 
    extends com.cm55.ve.search.SubtitleViewFactory {

  SubtitleViewListener createListener(AppEnvironment environ);
  
  @Override
  SubFileView createFileView(AppEnvironment environ, SubFile subFile);
  
  @Override
  Refresher createSlotView(AppEnvironment environ, TextSlot subSlot);
  
}
