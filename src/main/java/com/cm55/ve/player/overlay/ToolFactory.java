/*
 * Supplies the tool placed in an overlay timeline, which is always a PointerTool initialized for
 * the given environment.
 */
package com.cm55.ve.player.overlay;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.timeline.TimelineBase;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class ToolFactory {
  @Inject
  private PointerTool.PointerToolFactory pointerToolFactory;
  
  public TimelineBase create(AppEnvironment environ) {
    return pointerToolFactory.create(environ);
  }
  
}
