/*
 * A group node for one source subtitle file on the timeline: a file name label plus those slot
 * nodes whose spans fall in the visible range. The group is placed at offset times 0.05 and slot
 * nodes are laid out relative to it, so repositioning the group moves all of its slots together.
 * attach starts listening to a view span holder. Each span change is shifted into file-relative
 * time, and the children are updated to show only overlapping slots. detach removes the listener
 * and relies on attach having run first.
 */
package com.cm55.ve.subtitle.view;

import com.cm55.fx.Callback;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.search.Refresher;
import com.cm55.ve.search.SubFile;
import com.cm55.ve.search.SubFileView;
import com.cm55.ve.util.TimeSpan;
import com.cm55.ve.timeline.ViewSpanHolder;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.Set;

import javafx.collections.ObservableList;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

/**
 * 一つのソース字幕ファイルを表すコンポーネント
 */
public class SubFileNode extends Group implements SubFileView {

  private SubFile subFile;
  private ObservableList<Node> children;
  
  @Singleton
  public static class SubFileNodeFactory {
    
    @Inject private Provider<SubFileNode> provider;
    
    public SubFileNode create(AppEnvironment environ, SubFile subFile) {
      SubFileNode impl = provider.get();
      impl.init(environ, subFile);
      return impl;
    }
  }
  
  private void init(AppEnvironment environ, SubFile subFile) {
    this.subFile = subFile;
    children = getChildren();    
    setLayoutX(subFile.getOffset() * 0.05);
    setLayoutY(0);
    // The name label is added once in init and stays a child, while slot nodes come and go around
    // it.
    Text text =new Text(0, environ.timeline.getFileNameY(), subFile.getFileName());
    text.setTextOrigin(VPos.BOTTOM);
    text.setFont(Font.font(environ.fontFamily(), 14));
    children.add(text);
  }
  
  public SubFile getSubFile() {
    return subFile;
  }
  
  @Override public void refresh() {
    // Follows the current offset, then runs the notify task. For SubtitleListView that task
    // re-checks which file nodes are shown.
    setLayoutX(subFile.getOffset() * 0.05);
    // 変更を通知する
    if (changeNotify != null) changeNotify.run();
  }
  
  Callback<TimeSpan> spanCallback = new Callback<TimeSpan>() {

    @Override
    public void callback(TimeSpan timeSpan) { onViewSpanChanged(timeSpan); }      
  };
  
  private ViewSpanHolder viewSpan;
  
  private Runnable changeNotify;
  
  // 可視timeSpan,
  private TimeSpan visibleSpan;
  private TimeSpan shiftedSpan;
  
  /**
   * このSubtitleNodeをリスナーとして登録する。
   * @param viewSpan 表示範囲
   * @param changeNotify 表示すべきslotがかわった場合に何か処理する。何もしないのであればnull
   */
  public void attach(ViewSpanHolder viewSpan, Runnable changeNotify) {
    this.viewSpan = viewSpan;
    this.changeNotify = changeNotify;
    viewSpan.addListener(spanCallback);
    // The current span is applied at once, so slots appear without waiting for the next span
    // change.
    onViewSpanChanged(viewSpan.getCurrentSpan());
  }
  
  public void detach() { 
    // Assumes attach ran before, since viewSpan is null otherwise.
    viewSpan.removeListener(spanCallback);
    viewSpan = null;
    changeNotify = null;
  }
    
  /** 格納されているSlotViewの集合 */
  private Set<SlotNode> slotNodes = new HashSet<>();
  
  /** 現在表示されているSlotViewの集合 */
  private Set<SlotNode> showingSlotNodes = new HashSet<>();
  
  private final void onViewSpanChanged(TimeSpan inViewSpan) {

    // 可視ステータスを変更させる！
    visibleSpan = null;
    shiftedSpan = null;
    if (inViewSpan != null) {
      visibleSpan = inViewSpan;
      // Shifting by the negative offset puts the visible range in the file-relative time that slot
      // spans use. For example, a view of 10000 to 20000 with offset 8000 becomes 2000 to 12000.
      shiftedSpan= inViewSpan.shift(-subFile.getOffset());
    }
    updateSlotVisibility();    
  }
  
  @Override
  public void addSlotView(Refresher child) {
    // Only SlotNode instances are accepted, and any other Refresher fails the cast.
    slotNodes.add((SlotNode)child);
    updateSlotVisibility();    
  }

  @Override
  public void removeSlotView(Refresher child) {
    slotNodes.remove(child);
    updateSlotVisibility();
  }
  
  private void updateSlotVisibility() {
    // Until a span has arrived through attach, nothing is shown and added slot nodes just wait in
    // slotNodes.
    if (shiftedSpan == null) return;
    
    /** 前回表示されていたスライスノードの集合 */
    Set<SlotNode> oldShowing = showingSlotNodes;
    showingSlotNodes = new HashSet<>();

    // The file's absolute span is tested against the unshifted view first. If they miss each
    // other, no slot is kept and all previously shown slots are removed below.
    if (visibleSpan.overlaps(subFile.getTimeSpan())) {
      for (SlotNode subSlotNode: slotNodes) {
        if (!subSlotNode.getSubSlot().getTimeSpan().overlaps(shiftedSpan)) continue;
             
        // remove returns true for a node already shown, so only newly visible nodes are added to
        // children. Whatever is left in oldShowing after the loop has left the view.
        if (!oldShowing.remove(subSlotNode)) children.add(subSlotNode);
        showingSlotNodes.add(subSlotNode);
        subSlotNode.updateHighlight();
      }
    }
    
    for (SlotNode subSlotNode: oldShowing) children.remove(subSlotNode);
    
  }
}
