/*
 * Immutable wrapper around a single TaskMessage, which may be null.
 */
package com.cm55.ve.control;

/**
 * 進行中タスクの変化。タスクが終わればnullを保持する。
 */
public class OngoingEvent {

  private final TaskMessage ongoing;

  public OngoingEvent(TaskMessage ongoing) {
    this.ongoing = ongoing;
  }

  public TaskMessage getOngoing() {
    return ongoing;
  }
}
