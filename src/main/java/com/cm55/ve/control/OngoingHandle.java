/*
 * Remembers the tracker and the message from one begin call, so remove ends exactly that message
 * on that tracker.
 */
package com.cm55.ve.control;

/**
 * beginが返す、進行中タスクを終わらせるためのハンドル。
 */
public class OngoingHandle {

  private final OngoingTracker tracker;
  private final TaskMessage message;

  public OngoingHandle(OngoingTracker tracker, TaskMessage message) {
    this.tracker = tracker;
    this.message = message;
  }

  public void remove() {
    tracker.end(message);
  }
}
