/*
 * Drag handler for the subtitle timeline. On press it picks an action: if the press is in the slot
 * row and a slot lies at the press time, the drag moves that slot's whole file; otherwise it
 * seeks. After each drag step the subtitle controller is refreshed, so the current slot follows
 * the moved file or the new time.
 */
package com.cm55.ve.subtitle.view;

import com.cm55.ve.search.SubFile;
import com.cm55.ve.search.TextSlot;
import com.cm55.ve.subtitle.model.SubtitleController;
import com.cm55.ve.timeline.DragSeekController;
import com.cm55.ve.timeline.Scales;

public class SlotDragTool extends DragSeekController<SubtitleTimelineView> {
  
  @Override
  protected void onSeek(double x, double y) {
    // 現在の位置に字幕があれば
    if (view.getDims().getSlotTop() <= y) {
      // The model's lookup takes an absolute time and returns null in gaps between files, which
      // falls through to seeking.
      TextSlot subSlot = view.getModel().findSlotAt(seekTime);
      if (subSlot != null) {
        listener = new DragSlotAction(seekTime, subSlot);
        return;
      }
    }
    // なければ、現行領域のままでよい
    listener = new SeekDragListener(pressMediaTime);
    
  }
  
  @Override
  protected void onDrag(double moveX, double moveY) {
    // No action is chosen until a press is handled, so drags without one do nothing.
    if (listener == null) return;
    listener.onSeek(moveX, moveY);
    environment.getByType(SubtitleController.class).refresh();
  }
  
  private class DragSlotAction implements DragListener {
    
    private long pressedTime;    
    private SubFile subFile;
    private long offset;
    
    private TextSlot subSlot;
    
    /**
     * 移動開始位置における線型時刻
     * 移動開始メディア時刻を同期時刻
     */
    DragSlotAction(long buttonPressedLineTime, TextSlot subSlot) {
      this.pressedTime = buttonPressedLineTime;
      this.subSlot = subSlot;
      this.subFile = subSlot.getSubFile();
      this.offset = subFile.getOffset();
    }
    
    @Override
    public void onSeek(double moveX, double moveY) {
      // The movement is measured from the press point, so each step sets an absolute offset: the
      // offset at press plus the pixels moved times MS_PER_PIXEL. Rounding errors therefore do not
      // build up over steps.
      long moveTime = (long)(moveX * Scales.MS_PER_PIXEL);
      long setTime = offset + moveTime;
      // The model clamps the offset to the previous file's end and pushes later files. The offset
      // that results can differ from setTime, for example when dragging left past the previous
      // file.
      view.getModel().setSubFileOffset(subSlot.getSubFile(), setTime);
      view.getViewSpan().publish();
    }
    
    @Override
    public void onRelease(double moveX, double moveY) {
    }
    
  }
  
}
