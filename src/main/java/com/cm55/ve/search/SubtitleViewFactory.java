/*
 * Creates the display objects for a subtitle file and its slots; SubFile calls createFileView the
 * first time its view is needed.
 */
package com.cm55.ve.search;

import com.cm55.ve.control.AppEnvironment;

public interface SubtitleViewFactory {
  Refresher createSlotView(AppEnvironment environ, TextSlot subSlot);
  SubFileView createFileView(AppEnvironment environ, SubFile subFile);
}
