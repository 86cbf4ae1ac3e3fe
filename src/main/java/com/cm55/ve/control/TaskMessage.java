/*
 * Supplies the text that describes a task in progress.
 */
package com.cm55.ve.control;

/**
 * 進行中タスクの説明。
 */
public interface TaskMessage {
  String getMessage();
}
