/*
 * Creates the TimelineFactory for an application environment; CutPointsModel asks once and caches
 * the result.
 */
package com.cm55.ve.e.cutpoints;

import com.cm55.ve.control.AppEnvironment;

public interface TimelineFactoryProvider {
  
  public TimelineFactory createTimelineFactory(AppEnvironment env);
  
}
