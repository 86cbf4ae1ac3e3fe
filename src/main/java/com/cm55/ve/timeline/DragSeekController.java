/*
 * Turns mouse drags on a timeline pane into media seeks. attach installs a drag gesture on the
 * pane's container. A press records the current media time and starts a SeekDragListener anchored
 * there. Each later drag event goes to that listener, which seeks the player. Subclasses can
 * override onSeek, onDrag and onDragEnd to change what a press or drag does.
 */
package com.cm55.ve.timeline;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.util.DragGesture;

/**
 * シークを制御する。
 * <p>ドラッグ中にシークする。
 */
public class DragSeekController<T extends TimelinePane> {

  public void attach(T view, AppEnvironment environ) {
    this.environment = environ;
    this.player = environ.mediaControl;
    gesture = new DragGesture() {
      @Override
      protected void onPress(double x, double y) {
        pressMediaTime = player.getTime();
        // Media time under the press point, at 20 ms per pixel: pressing 30 px right of the
        // playhead at 5000 ms gives seekTime 5600.
        double offset = (x - view.getPlayheadX()) * Scales.MS_PER_PIXEL;
        seekTime = pressMediaTime + (long)offset;
        DragSeekController.this.onSeek(x, y);
      }

      @Override
      protected void onDrag(double moveX, double moveY) {
        DragSeekController.this.onDrag(moveX, moveY);
      }

      @Override
      protected void onRelease(double moveX, double moveY) {
        DragSeekController.this.onDragEnd(moveX, moveY);
      }
    };
    gesture.attachTo(view.getContainer());
    this.view = view;
  }
  
  private DragGesture gesture;
  // ドラッグ開始時の時刻
  protected long pressMediaTime;
  // pressした時点の、seek時刻
  protected long seekTime;
  // ドラッグ中のリスナー
  protected DragListener listener;
  // タイムライン表示
  protected T view;
  
  protected AppEnvironment environment;
  protected MediaControl player;

  // シーク開始の合図
  protected void onSeek(double x, double y) {
    listener = new SeekDragListener(pressMediaTime);
  }

  protected void onDrag(double moveX, double moveY) {
    // No listener exists before the first press, so drag events arriving before it are ignored.
    if (listener == null) return;
    listener.onSeek(moveX, moveY);
  }

  protected void onDragEnd(double moveX, double moveY) {
    if (listener == null) return;
    listener.onRelease(moveX, moveY);
  }

  protected interface DragListener {
    void onSeek(double moveX, double moveY);
    void onRelease(double moveX, double moveY);
  }

  protected class SeekDragListener implements DragListener {
    // ボタン押下時の再生時刻
    long startTime;

    public SeekDragListener(long buttonPressedPlayTime) {
      this.startTime = buttonPressedPlayTime;
    }

    @Override
    public void onSeek(double moveX, double moveY) {
      // ドラッグ開始時からのシークする時間
      long moveTime = (long)(moveX * Scales.MS_PER_PIXEL);
      // セットする時刻
      long setTime = startTime - moveTime;
      // moveX is subtracted, so a moveX of 10 px seeks 200 ms before startTime; the result is then
      // clamped between 0 and the media duration.
      setTime = Math.max(0, setTime);
      setTime = Math.min(setTime, player.getDuration());
      player.seek(setTime);
    }

    @Override
    public void onRelease(double moveX, double moveY) {}
  }
}
