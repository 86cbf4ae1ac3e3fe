// Replacement for the author's absent helper library (com.cm55.fx): runs a process, reads its
// output and error streams by line, and reports to the listener on the FX thread.
package com.cm55.fx;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.function.Consumer;

import javafx.application.Platform;

public class ProcessTask {

  public interface ProcessListener {
    void onException(Exception ex);
    void onExit(int code);
    void onStdout(String line);
    void onStderr(String line);
  }

  public static class ProcessTaskFactory {
    public ProcessTask create(ProcessBuilder builder) {
      return new ProcessTask(builder);
    }
  }

  private final ProcessBuilder builder;
  private ProcessListener listener;
  private volatile Process process;
  private volatile Exception exception;
  private volatile int exitCode = -1;

  ProcessTask(ProcessBuilder builder) {
    this.builder = builder;
  }

  public ProcessTask setListener(ProcessListener listener) {
    this.listener = listener;
    return this;
  }

  public void start() {
    Thread thread = new Thread(() -> {
      try {
        process = builder.start();
        Thread err = reader(process.getErrorStream(), line -> Platform.runLater(() -> listener.onStderr(line)));
        Thread out = reader(process.getInputStream(), line -> Platform.runLater(() -> listener.onStdout(line)));
        exitCode = process.waitFor();
        err.join();
        out.join();
        Platform.runLater(() -> listener.onExit(exitCode));
      } catch (Exception ex) {
        exception = ex;
        Platform.runLater(() -> listener.onException(ex));
      }
    }, "ProcessTask");
    thread.setDaemon(true);
    thread.start();
  }

  private static Thread reader(InputStream in, Consumer<String> consumer) {
    Thread thread = new Thread(() -> {
      try (BufferedReader r = new BufferedReader(new InputStreamReader(in))) {
        String line;
        while ((line = r.readLine()) != null) consumer.accept(line);
      } catch (Exception ignored) {
        // the stream closes when the process is destroyed
      }
    });
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  public void cancel() {
    if (process != null) process.destroy();
  }

  public Exception getException() { return exception; }

  public int getExitCode() { return exitCode; }
}
