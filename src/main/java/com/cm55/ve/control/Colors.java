/*
 * Shared paints for drawing. SlotStrip uses SLOT_BORDER as the outline of each subtitle slot box,
 * so changing a value here changes everything drawn with it.
 */
package com.cm55.ve.control;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * 画面で使う色。
 */
public class Colors {
  /** Cut point boxes on the output map. */
  public static final Paint BORDER = Color.DIMGRAY;
  public static final Paint ENABLED = Color.LIGHTSKYBLUE;
  /** An output file that would be overwritten. */
  public static final Paint WARNING = Color.LIGHTPINK;
  /** A button that is switched on, such as "overwrite" with unsaved changes. */
  public static final Paint OPTION = Color.ORANGE;
  /** Subtitle slots on the timelines. */
  public static final Paint SLOT_BORDER = Color.GRAY;
  public static final Paint CURRENT_SLOT_BORDER = Color.RED;
  public static final Paint FOCUSED = Color.BLUE;
  public static final Paint NORMAL = Color.GRAY;
}
