/*
 * Timeline panel that receives the model's view callbacks and attaches each file node to this
 * panel's view span. Its container holds only the file nodes whose file spans overlap the current
 * span. Visibility is recomputed when a file is added or removed, on refresh, and whenever a file
 * node runs the shared refresh task.
 */
package com.cm55.ve.subtitle.view;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.search.SubFile;
import com.cm55.ve.search.SubFileView;
import com.cm55.ve.subtitle.model.SubtitleViewListener;
import com.cm55.ve.timeline.TimelineBase;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.Set;

import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;

/**
 * 字幕ファイルのコンポーネントを表示範囲に応じて並べるパネル。
 */
public class SubtitleListView 
    extends TimelineBase implements SubtitleViewListener {

  private Group container;
  private ObservableList<Node> containerChildren;

  @Singleton
  public static class SubtitleListViewFactory {
    
    @Inject
    private Provider<SubtitleListView> provider;

    public SubtitleListView create(AppEnvironment environ) {
      SubtitleListView impl = provider.get();
      impl.init(environ);
      return impl;
    }
  }
  
  @Override
  public void init(AppEnvironment environ) { 
    super.init(environ);
    container = new Group();
    containerChildren = container.getChildren();
    // File nodes go into this one container group, not directly into the panel.
    addNode(container);
  }
  
  /** 表示されるべき字幕コンポーネントの集合 */
  private Set<SubFileNode> subFileNodes = new HashSet<>();
  
  private Runnable refreshTask = new Runnable() {
    @Override public void run() { refreshVisible(); }
  };
  
  @Override
  public void onViewAdded(SubFileView subFileNode) {
    SubFileNode impl = (SubFileNode)subFileNode;
    // The node gets the panel's span and the refresh task, so an offset change refreshed on the
    // node re-runs refreshVisible here.
    impl.attach(viewSpan, refreshTask);
    subFileNodes.add(impl);
    refreshVisible();
  }
  
  @Override
  public void onViewRemoved(SubFileView subFileNode) {
    SubFileNode impl = (SubFileNode)subFileNode;
    // Detached first, so the removed node stops reacting to span changes.
    impl.detach();
    subFileNodes.remove(impl);
    refreshVisible();
  }
  
  @Override
  public void refresh() {
    refreshVisible();
  }
  
  /** 現在表示されている字幕コンポーネントの集合 */
  private Set<SubFileNode> showingNodes = new HashSet<>(); 
  
  private void refreshVisible() {
    // Without a current span, what is shown stays unchanged.
    if (viewSpan.getCurrentSpan() == null) return;
    
    /** 前回表示されていたコンポーネントの集合 */
    Set<SubFileNode> oldShowing = showingNodes;
    showingNodes = new HashSet<>();
    
    for (SubFileNode subFileNode: subFileNodes) {
      SubFile subFile = subFileNode.getSubFile();
      // Tests the file's absolute span. For example, a file spanning 30000 to 45000 is hidden for
      // a view of 0 to 20000.
      if (!subFile.getTimeSpan().overlaps(viewSpan.getCurrentSpan())) continue;
             
      // Same diff as in SubFileNode: only newly visible nodes are added, and nodes left in
      // oldShowing are removed after the loop.
      if (!oldShowing.remove(subFileNode)) containerChildren.add(subFileNode);
      showingNodes.add(subFileNode);
    }
    
    /**
     * まだ残っているのは非表示とする。
     */
    for (SubFileNode subFileNode: oldShowing) containerChildren.remove(subFileNode);    
  }
   
  
}
