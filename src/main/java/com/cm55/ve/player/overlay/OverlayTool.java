/*
 * Timeline pane for overlay tools, built through its factory. The provider injects the tool
 * factory and the drag tool. initialize then sets up the pane with the created tool and the
 * timeline's total size, and attaches drag handling to it. Instances must be initialized before
 * use, which the factory does.
 */
package com.cm55.ve.player.overlay;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.timeline.TimelinePane;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

public class OverlayTool extends TimelinePane {

  @Inject
  private ToolFactory toolFactory;

  @Inject
  private DragTool dragTool;

  @Singleton
  public static class OverlayToolFactory {
    @Inject
    private Provider<OverlayTool> provider;

    public OverlayTool create(AppEnvironment environ) {
      OverlayTool tool = provider.get();
      tool.initialize(environ);
      return tool;
    }
  }

  public void initialize(AppEnvironment environ) {
    super.initWithHeight(environ, toolFactory.create(environ), environ.timeline.getTotalSize());
    dragTool.attach(this, environ);
  }
}
