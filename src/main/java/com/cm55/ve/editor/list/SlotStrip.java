/*
 * Lays out subtitle slots as boxes on a horizontal timeline, each box placed by its own start and
 * length. The factory builds the strip, one SlotBox per slot, and a file view that ignores every
 * call, because the boxes go straight onto the strip. addSlot refreshes each box before adding it,
 * so a box is sized and positioned before it first appears.
 */
package com.cm55.ve.editor.list;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.control.Colors;
import com.cm55.ve.search.Refresher;
import com.cm55.ve.search.SubFile;
import com.cm55.ve.search.SubFileView;
import com.cm55.ve.search.TextSlot;
import com.cm55.ve.subslot.SlotListFactory;
import com.cm55.ve.subslot.SlotListView;
import com.cm55.ve.timeline.Scales;
import com.cm55.ve.timeline.TimelineBase;
import com.cm55.ve.util.TimeSpan;
import com.google.inject.Singleton;

import java.util.Collection;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

/**
 * 編集中のスロットを、時刻に合わせて横に並べたタイムライン。
 */
public class SlotStrip extends TimelineBase implements SlotListView {

  /** Builds the strip and the slot boxes on it; a file needs no view of its own here. */
  @Singleton
  public static class Factory implements SlotListFactory {
    @Override
    public SlotListView createSlotList(AppEnvironment environ) {
      return new SlotStrip(environ);
    }

    @Override
    public Refresher createSlotView(AppEnvironment environ, TextSlot subSlot) {
      return new SlotBox(environ, subSlot);
    }

    @Override
    public SubFileView createFileView(AppEnvironment environ, SubFile subFile) {
      return new SubFileView() {
        @Override public void addSlotView(Refresher slotView) {}
        @Override public void removeSlotView(Refresher slotView) {}
        @Override public void refresh() {}
      };
    }
  }

  /**
   * Holds every slot box; the constructor adds it to the strip once, so the boxes scroll with the
   * strip.
   */
  private final Group boxes = new Group();

  SlotStrip(AppEnvironment environ) {
    init(environ);
    addNode(boxes);
  }

  @Override
  public void addSlot(Refresher refresher) {
    refresher.refresh();
    // The refresher must itself be a node, as the SlotBox instances from the factory are.
    boxes.getChildren().add((Node) refresher);
  }

  @Override
  public void addSlots(Collection<Refresher> refreshers) {
    refreshers.forEach(this::addSlot);
  }

  @Override
  public void removeSlot(Refresher refresher) {
    // A refresher that is not present leaves the strip unchanged.
    boxes.getChildren().remove(refresher);
  }

  @Override
  public void clear() {
    boxes.getChildren().clear();
  }

  /** The boxes stand at their own times, so scrolling needs no redraw. */
  @Override
  protected void refresh() {
  }

  /** One slot: a box from its start to its end holding its text. */
  static class SlotBox extends Group implements Refresher {
    private final AppEnvironment environ;
    private final TextSlot subSlot;
    private final Rectangle rect = new Rectangle();
    private final Text text = new Text();
    private final Rectangle clip = new Rectangle();

    SlotBox(AppEnvironment environ, TextSlot subSlot) {
      this.environ = environ;
      this.subSlot = subSlot;
      rect.setFill(Color.LIGHTYELLOW);
      rect.setStroke(Colors.SLOT_BORDER);
      text.setClip(clip);
      getChildren().addAll(rect, text);
    }

    @Override
    public void refresh() {
      TimeSpan span = subSlot.getTimeSpan();
      // Position and width scale with time: a slot from 2000 to 3500 ms sits at 2000 and is 1500
      // wide, each multiplied by Scales.PIXELS_PER_MS.
      double width = span.getDuration() * Scales.PIXELS_PER_MS;
      double height = environ.timeline.getSlotHeight();
      setLayoutX(span.getStart() * Scales.PIXELS_PER_MS);
      setLayoutY(environ.timeline.getSlotTop());
      rect.setWidth(width);
      rect.setHeight(height);
      text.setText(subSlot.getTrimmedContent());
      text.setX(2);
      text.setY(14);
      // The clip stops long text 2 pixels short of the box's right edge so it does not spill over
      // the next slot; a box narrower than 2 pixels gets an empty clip.
      clip.setWidth(Math.max(0, width - 2));
      clip.setHeight(height);
    }
  }
}
