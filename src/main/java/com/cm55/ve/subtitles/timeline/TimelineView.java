/*
 * Draws each subtitle slot of the SubFileManager as a SlotNode on one horizontal map whose width
 * stands for the whole media duration, plus a red playhead line. A change in map size, loaded
 * media, subtitle data or selected slot rebuilds every node, while time updates only move the
 * line. A click is binary-searched against the nodes' pixel spans. It seeks to the hit slot's
 * start, or else to the end of the nearest slot on the left, or to 0.
 */
package com.cm55.ve.subtitles.timeline;

import com.cm55.fx.ScrollBox;
import com.cm55.fx.TitledPane;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.subslot.SlotSelector;
import com.cm55.ve.subslot.SubFileManager;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.search.TextSlot;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

/**
 * タイムライン表示パネル
 */
public class TimelineView {

  private Pane pane;
  private Pane mapPane;
  private ObservableList<Node> children;
  /**
   * Nodes kept in the order of subFileManager.getSlots(); the binary search in handleClick relies
   * on this order running left to right without overlaps.
   */
  private List<SlotNode> slots = new ArrayList<>();

  // 字幕データについて
  private SubFileManager subFileManager;

  // スロットを選択するためのモデル
  private SlotSelector slotSelector;

  // 再生位置を示すライン
  private Line cursor;

  // ビデオコントロール
  private MediaControl mediaControl;
  
  @Inject
  private Provider<SlotNode> slotNodeProvider;
  
  /**
   * SubFileManager and SlotSelector must already be registered in the environment.
   */
  private void init(AppEnvironment environ) {
    this.subFileManager = environ.getByType(SubFileManager.class);
    this.slotSelector = environ.getByType(SlotSelector.class);
    this.mediaControl = environ.mediaControl;

    // スロットを並べるペインを作る
    mapPane = new Pane();
    children = mapPane.getChildren();

    // 適切な高さを設定
    mapPane.setPrefHeight(TimelineConstants.SLOT_HEIGHT);

    // 親ペインに追加
    pane = new TitledPane("subtitles map", new ScrollBox(mapPane));

    // 再生位置バーの線を作る
    cursor = new Line(0, -3, 0, TimelineConstants.SLOT_HEIGHT + 6);
    // The line runs from 3 pixels above the slots to 6 below their height, so it sticks out past
    // them.
    cursor.setStroke(Color.RED);

    // ペインのリサイズに応じて、スロットを再配置する
    mapPane.widthProperty().addListener((ob, o, n) -> refreshSlots());
    mapPane.heightProperty().addListener((ob, o, n) -> refreshSlots());

    // マップペインのクリックリスナ設定
    mapPane.setOnMouseClicked(event -> handleClick(event));

    // 動画がロードされたときのリスナー設定
    mediaControl.addLoadListener(e -> refreshSlots());

    // 字幕データが変わったときのリスナー設定
    subFileManager.addListener(e -> refreshSlots());

    // 字幕の編集対象スロットが変わったときのリスナー設定
    slotSelector.addSlotListener(e -> refreshSlots());

    // ビデオの再生位置が変わった時のリスナー設定
    mediaControl.addTimeListener(e -> updatePlayhead());
  }

  public Pane getPane() {
    return pane;
  }

  /**
   * Rebuilds from scratch: a fresh node comes from the provider for each slot, and only the slot
   * identical (==) to the selector's current one is drawn focused. The cursor is added last so it
   * paints above the slots.
   */
  private void refreshSlots() {
    TextSlot editingSlot = slotSelector.getCurrentSlot();
    double milliToPixel = computeScale();
    children.clear();
    slots.clear();
    for (TextSlot subSlot : subFileManager.getSlots()) {
      SlotNode node = slotNodeProvider.get().bind(subSlot, milliToPixel, editingSlot == subSlot);
      slots.add(node);
      children.add(node);
    }
    children.add(cursor);
    positionCursor(milliToPixel);
  }

  private double computeScale() {
    // スケールを計算。表示幅に応じて変わる
    long mediaLengthMilli = mediaControl.getDuration();
    double mapWidthPixel = mapPane.getWidth();
    // Pixels per millisecond: a 600000 ms media on a 1200 px map gives 0.002, so a time of 30000
    // ms lands at x 60.
    double milliToPixel = (1.0 / mediaLengthMilli) * mapWidthPixel;

    return milliToPixel;
  }

  // ================================================================
  //
  // 再生位置バーの更新

  private void updatePlayhead() {
    positionCursor(computeScale());
  }

  private void positionCursor(double milliToPixel) {
    double x = mediaControl.getTime() * milliToPixel;
    cursor.setStartX(x);
    cursor.setEndX(x);
  }

  // ================================================================
  //
  // マップクリック時の処理

  private void handleClick(MouseEvent event) {
    // クリック位置に対応する要素を探す
    Span clicked = new Span() {
      @Override
      public double getStart() {
        return event.getX();
      }
      @Override
      public double getEnd() {
        return event.getX();
      }
    };
    // The click becomes a zero-width span that compares equal to a node only when start < x < end,
    // so a click exactly on an edge counts as a miss.
    int index = Collections.binarySearch(slots, clicked, overlapComparator);
    
    // 見つかった場合はビデオをジャンプする
    if (index >= 0) {
      SlotNode node = slots.get(index); // クリックした要素
      node.highlight(); // 要素をハイライトをかける
      mediaControl.seek(node.getSubSlot().getTimeSpan().getStart()); // ビデオをジャンプ
      return;
    }
    
    // 要素が見つからなかった場合であっても、どのあたりをクリックしたかで、近いスロットの頭か
    // お尻にジャンプするようにしてみる
    
    index = -index-1;
    
    // 一番左よりも左の場合は、先頭へ
    if (index == 0) {
      mediaControl.seek(0);
      return;
    }
    
    // いずれかのスロットのお尻へ
    SlotNode node = slots.get(index - 1);
    mediaControl.seek(node.getSubSlot().getTimeSpan().getEnd());
  }

  /**
   * Orders spans that do not overlap and returns 0 for any overlap; it is a consistent order only
   * for non-overlapping spans such as the sorted slot nodes.
   */
  private static Comparator<Span> overlapComparator = new Comparator<Span>() {
    @Override
    public int compare(Span o1, Span o2) {
      if (o1.getEnd() <= o2.getStart())
        return -1;
      if (o2.getEnd() <= o1.getStart())
        return 1;
      return 0;
    }
  };

  // ファクトリ
  @Singleton
  public static class TimelineViewFactory {
    @Inject
    private Provider<TimelineView> provider;

    /**
     * Each call gets a new provider instance and initializes it against the given environment.
     */
    public TimelineView create(AppEnvironment environ) {
      TimelineView timelineView = provider.get();
      timelineView.init(environ);
      return timelineView;
    }
  }
}
