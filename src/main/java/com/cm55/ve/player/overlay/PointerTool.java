/*
 * Timeline element whose init only calls the base class and whose refresh does nothing. Its
 * singleton factory takes instances from the provider and initializes them with the environment
 * before returning them.
 */
package com.cm55.ve.player.overlay;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.timeline.TimelineBase;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

public class PointerTool extends TimelineBase {

  @Singleton
  public static class PointerToolFactory {
    @Inject
    private Provider<PointerTool> provider;
    public PointerTool create(AppEnvironment environ) {
      PointerTool impl = provider.get();
      impl.init(environ);
      return impl;
    }
  }

  @Override
  public void init(AppEnvironment environ) {
    super.init(environ);
  }

  @Override
  public void refresh() {
  }

}
