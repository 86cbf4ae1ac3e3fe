/*
 * Subtitle timeline pane. On setup it gives the base pane the model's view listener, which must be
 * a SubtitleListView, keeps the model for the drag tool, and attaches the injected slot drag tool.
 * The factory calls initialize, so panes built through it are ready to use.
 */
package com.cm55.ve.subtitle.view;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.subtitle.model.SubtitleModel;
import com.cm55.ve.timeline.TimelinePane;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

/**
 * タイムライン上に字幕を描く
 */
public class SubtitleTimelineView extends TimelinePane {

  @Inject private SlotDragTool slotDragTool;
  
  private SubtitleModel model;
  
  @Singleton
  public static class SubtitleTimelineViewFactory {
    
    @Inject private Provider<SubtitleTimelineView> provider;
    
    public SubtitleTimelineView create(AppEnvironment environ, SubtitleModel subtitlesModel) {
      SubtitleTimelineView view = provider.get();
      view.initialize(environ, subtitlesModel);
      return view;
    }
  }
    
  public void initialize(
      AppEnvironment environ, SubtitleModel subtitlesModel) {
    // The model caches its listener, so this pane shares the one SubtitleListView that receives
    // file add and remove calls. A listener of another type fails the cast.
    super.init(environ, (SubtitleListView)subtitlesModel.getViewListener());
    
    this.model = subtitlesModel;

    // Attached after the model is stored, because the drag tool reads it through getModel when a
    // press is handled.
    slotDragTool.attach(this, environ);
  }

  /**
   * 字幕モデルを返す。
   */
  public SubtitleModel getModel() {  

    return model;
  }

  
}
