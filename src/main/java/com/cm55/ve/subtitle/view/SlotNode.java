/*
 * A timeline node for one subtitle slot: a rectangle border whose width follows the slot's length,
 * with the slot text wrapped and clipped inside it. The factory calls initialize, and every
 * refresh rebuilds all children from the slot's current span and text. The border stroke shows
 * whether this slot is the subtitle controller's current slot.
 */
package com.cm55.ve.subtitle.view;

import com.cm55.ve.control.Colors;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.search.Refresher;
import com.cm55.ve.search.TextSlot;
import com.cm55.ve.subtitle.model.SubtitleController;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.collections.ObservableList;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontSmoothingType;
import javafx.scene.text.Text;

/**
 * 字幕ウィンドウ、あるいは音声波形パネルに表示されるひとまとまりの字幕コンポーネント。
 * 一つのスライスからできる。
 */
public class SlotNode extends Group implements Refresher {

  private static final int PADDING = 3;
  private static final int INSET = 3;

  private AppEnvironment environment;
  private Rectangle border;
  private Text label;
  private Rectangle clipRect;

  private TextSlot subSlot;
  
  @Singleton
  public static class SlotNodeFactory {
    
    @Inject private Provider<SlotNode> provider;
    
    public SlotNode create(AppEnvironment environ, TextSlot subSlot) {
      SlotNode impl = provider.get();
      // The node must not be used before initialize, because rebuild reads subSlot and the
      // environment.
      impl.initialize(environ, subSlot);
      return impl;
    }
  }
  
  private void initialize(AppEnvironment environ, TextSlot subSlot ) {
    this.environment = environ;
    this.subSlot = subSlot;
    rebuild();
  }

  @Override
  public void refresh() {
    rebuild();
  }
  
  private void rebuild() {
    // Children are cleared first, so repeated rebuilds replace the border and label instead of
    // stacking them.
    ObservableList<Node> groupChildren = getChildren();

    // Remove previous nodes.
    groupChildren.clear();
    
    // Create some nodes.
    double width = subSlot.getTimeSpan().getLength() * 0.05;
    double height= environment.timeline.getSlotHeight();
    // Width uses 0.05 pixels per time unit, the same scale as the layout X below. A slot of length
    // 2000 is 100 pixels wide, and one starting at 4000 sits 200 pixels from its file node, which
    // is itself placed by the file offset.
    border = new Rectangle(width, height, Color.TRANSPARENT);
    border.setStroke(Colors.SLOT_BORDER);
    // The clip is inset by PADDING on every side, so text stays inside the border. A 100 by 40
    // slot gets a 94 by 34 clip at (3, 3).
    clipRect = new Rectangle(PADDING, PADDING, width-PADDING*2, height-PADDING*2);
    label = new Text(subSlot.getContent());
    label.setFill(Color.BLACK);
    label.setTextOrigin(VPos.TOP);
    label.setFont(Font.font(environment.fontFamily(), 12.));
    label.setFontSmoothingType(FontSmoothingType.LCD);
    label.setX(PADDING);
    label.setY(PADDING);
    label.setLineSpacing(PADDING);
    label.setWrappingWidth(width-PADDING*2);
    label.setClip(clipRect);

    // Add the nodes to the group.
    groupChildren.addAll(border, label);

    // Adjust the start of this slice.
    setLayoutX(subSlot.getTimeSpan().getStart() * 0.05);

    setLayoutY(environment.timeline.getSlotTop());
    
    // The border is recreated with the default stroke on every rebuild, so the highlight must be
    // applied again afterwards.
    updateHighlight();
  }

  public TextSlot getSubSlot() {
    return subSlot;
  }
    
  public void updateHighlight() {
    // Compares by identity with the controller's current slot, so only that exact slot instance is
    // highlighted.
    TextSlot currentEditing = environment.getByType(SubtitleController.class).getCurrentSlot();
    if (currentEditing == subSlot) {
      border.setStroke(Colors.CURRENT_SLOT_BORDER);
    } else {
      border.setStroke(Colors.SLOT_BORDER);
    }
  }

}
