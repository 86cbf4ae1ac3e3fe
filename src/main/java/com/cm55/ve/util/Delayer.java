/*
 * Runs a task once on the JavaFX thread after a delay: one shared daemon thread waits out the time
 * and then hands the task to Platform.runLater, so pending tasks never keep the JVM alive.
 */
package com.cm55.ve.util;

import com.google.inject.Singleton;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * 指定ミリ秒後に一度だけ、FXスレッドで処理を実行する。
 */
@Singleton
public class Delayer {

  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "Delayer");
    thread.setDaemon(true);
    return thread;
  });

  public void delay(long millis, Runnable task) {
    executor.schedule(() -> Platform.runLater(task), millis, TimeUnit.MILLISECONDS);
  }
}
