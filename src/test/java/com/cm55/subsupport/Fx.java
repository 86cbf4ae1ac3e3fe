/*
 * Test helper that starts the program once on a daemon thread and drives it as a user would.
 * Lookups and reads go to the JavaFX thread through call, while clicks and close requests go
 * through later so that modal windows cannot block the test thread. Waits poll every 100 ms up to
 * a deadline and then fail the test. Outside JavaFX, ffmpeg makes and checks test movies, and
 * xdotool types into native dialogs and clicks the screen.
 */
package com.cm55.subsupport;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.stage.Stage;
import javafx.stage.Window;

/** Starts the program once through its own main, and drives its windows as a user would. */
public class Fx {

  /**
   * Set once by launcher(); every test in the JVM shares this one running program.
   */
  private static Stage launcher;

  /** The launcher's window; the program is started on first use. */
  public static synchronized Stage launcher() {
    if (launcher == null) {
      // Creates the system temp folder in case it is missing, before the setting is saved and the
      // program starts.
      new File(System.getProperty("java.io.tmpdir")).mkdirs();
      // The ffmpeg path is picked once by the user; here it is set before the program starts.
      com.cm55.ve.cache.TempPathSetting.TempPathSettingLoader ffmpeg =
          Launcher.createInjector().getInstance(com.cm55.ve.cache.TempPathSetting.TempPathSettingLoader.class);
      // A separate injector loads, changes and saves the setting, so the value is stored before
      // main runs.
      com.cm55.ve.cache.TempPathSetting setting = ffmpeg.load();
      setting.path.setFile(new File("/usr/bin/ffmpeg"));
      ffmpeg.save(setting);
      // main runs on its own daemon thread, so this thread can go on to wait for the window and
      // the JVM can still exit when the tests end.
      Thread thread = new Thread(() -> Launcher.main(new String[0]));
      thread.setDaemon(true);
      thread.start();
      // The launcher is told apart from other windows by its title, which starts with SubSupport.
      launcher = (Stage) waitWindow(w -> w instanceof Stage && ((Stage) w).getTitle() != null
          && ((Stage) w).getTitle().startsWith("SubSupport"));
    }
    return launcher;
  }

  public static <T> T call(Supplier<T> supplier) {
    // Runs directly on the FX thread, because queuing the task and then waiting there would block
    // the very thread that has to run it.
    if (Platform.isFxApplicationThread()) return supplier.get();
    CompletableFuture<T> future = new CompletableFuture<>();
    Platform.runLater(() -> {
      // Failures are passed into the future, so get rethrows them instead of timing out.
      try { future.complete(supplier.get()); } catch (Throwable t) { future.completeExceptionally(t); }
    });
    try {
      // Waits at most 20 s; a timeout, an interruption or the supplier's own exception comes out
      // as a RuntimeException.
      return future.get(20, TimeUnit.SECONDS);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  public static void run(Runnable runnable) {
    call(() -> { runnable.run(); return null; });
  }

  /** Runs without waiting, for actions that open a modal window. */
  public static void later(Runnable runnable) {
    // Unlike run, this returns at once; a button whose action calls showAndWait would otherwise
    // hold the FX task, and call would time out.
    Platform.runLater(runnable);
  }

  public static Window waitWindow(Predicate<Window> predicate) {
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      AtomicReference<Window> found = new AtomicReference<>();
      try {
        // An empty task probes whether the JavaFX toolkit is up yet; runLater throws
        // IllegalStateException before it has started, so early tries just wait.
        Platform.runLater(() -> {});
      } catch (IllegalStateException notStarted) {
        sleep(100);
        continue;
      }
      // The window list is read on the FX thread, and the first showing window that passes the
      // test wins.
      run(() -> Window.getWindows().stream().filter(w -> w.isShowing() && predicate.test(w)).findFirst()
          .ifPresent(found::set));
      if (found.get() != null) return found.get();
      sleep(100);
    }
    fail("window not shown");
    return null;
  }

  /** The showing window that holds a labelled node with this text. */
  public static Window waitWindowWith(String text) {
    return waitWindow(w -> holds(w, text));
  }

  /** Whether the window holds a labelled node whose text contains this text. */
  private static boolean holds(Window w, String text) {
    // A window without a scene never matches, and the text only needs to be contained, so
    // "Invalid" finds "License Invalid".
    return w.getScene() != null && find(w.getScene().getRoot(), Labeled.class,
        l -> l.getText() != null && l.getText().contains(text)) != null;
  }

  /** Waits until no window shows a label with this text, as a user waits for a busy box to go. */
  public static void waitGone(String text) {
    // Each check reads all windows on the FX thread and fails after 30 s, as every waitFor does.
    waitFor(text + " gone", () -> Window.getWindows().stream().noneMatch(w -> w.isShowing() && holds(w, text)));
  }

  public static void waitClosed(Window window) {
    long end = System.currentTimeMillis() + 20000;
    // isShowing is read on the FX thread on every pass; a window that is already hidden returns at
    // once.
    while (call(window::isShowing)) {
      if (System.currentTimeMillis() > end) fail("window not closed");
      sleep(100);
    }
  }

  public static <T extends Node> T find(Node root, Class<T> type, Predicate<T> predicate) {
    List<T> all = findAll(root, type);
    return all.stream().filter(predicate).findFirst().orElse(null);
  }

  @SuppressWarnings("unchecked")
  public static <T extends Node> List<T> findAll(Node root, Class<T> type) {
    // Identity, not equals, decides whether a node was seen, so each node is visited once even
    // when it is queued twice.
    java.util.Set<Node> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    List<T> result = new ArrayList<>();
    java.util.ArrayDeque<Node> todo = new java.util.ArrayDeque<>(List.of(root));
    while (!todo.isEmpty()) {
      Node node = todo.poll();
      if (!seen.add(node)) continue;
      if (type.isInstance(node)) result.add((T) node);
      if (node instanceof Parent) todo.addAll(((Parent) node).getChildrenUnmodifiable());
      // A scroll pane's content is queued as well, so controls inside it are found even when the
      // content is not among the children; the seen set keeps it from being listed twice.
      if (node instanceof javafx.scene.control.ScrollPane && ((javafx.scene.control.ScrollPane) node).getContent() != null) {
        todo.add(((javafx.scene.control.ScrollPane) node).getContent());
      }
    }
    return result;
  }

  /** Clicks the button with this text in the window, without waiting for what it opens. */
  public static void click(Window window, String text) {
    // The text must equal the button's text exactly. The lookup runs on the FX thread, and firing
    // is left to later.
    ButtonBase button = call(() -> find(window.getScene().getRoot(), ButtonBase.class,
        b -> text.equals(b.getText())));
    if (button == null) fail("no button " + text);
    later(button::fire);
  }

  public static String buttonText(Window window, String prefix) {
    // Matches by prefix; with no match, getText is called on null inside call, which comes out as
    // a RuntimeException.
    return call(() -> find(window.getScene().getRoot(), Button.class,
        b -> b.getText() != null && b.getText().startsWith(prefix)).getText());
  }

  /** A short test movie with a picture and a tone, made by ffmpeg. */
  public static File movie(String name, int seconds) {
    try {
      // A new temp folder for each call lets tests reuse a name without clashing.
      File file = new File(java.nio.file.Files.createTempDirectory("movie").toFile(), name);
      // Makes a 320x240, 25 fps test picture with a 440 Hz tone, as H.264 with a keyframe every 25
      // frames (one a second) and AAC, cut to the shorter stream.
      Process p = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y",
          "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=320x240:rate=25",
          "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
          "-c:v", "libx264", "-g", "25", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getPath())
          .inheritIO().start();
      // A non-zero exit fails the test; ffmpeg's own errors already reach the console through
      // inheritIO.
      if (p.waitFor() != 0) fail("ffmpeg failed");
      return file;
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /** What ffmpeg reports while it decodes the whole movie: nothing for a movie that decodes clean. */
  public static String decodeErrors(File movie) throws Exception {
    // -f null - decodes every frame and throws it away; stderr is merged, so readAllBytes collects
    // the errors until ffmpeg closes its output.
    Process decode = new ProcessBuilder("ffmpeg", "-v", "error", "-i", movie.getPath(), "-f", "null", "-").redirectErrorStream(true).start();
    return new String(decode.getInputStream().readAllBytes());
  }

  /**
   * Answers the platform's own file dialog with this path, typing it as a user would (xdotool):
   * the dialog is not a JavaFX window.
   */
  public static void chooseInNativeDialog(String title, File file) {
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      try {
        // Looks for visible windows whose name matches the title; an empty answer means the dialog
        // is not up yet, and the search is repeated every 200 ms until 20 s have passed.
        Process search = new ProcessBuilder("xdotool", "search", "--onlyvisible", "--name", title).start();
        String id = new String(search.getInputStream().readAllBytes()).trim();
        search.waitFor();
        if (!id.isEmpty()) {
          id = id.split("\\s+")[0];
          // Gives the dialog half a second to settle before keys go to it, and only the first of
          // several matching ids is used.
          sleep(500);
          // Focuses the dialog, selects all with ctrl+a, types the path and presses Return; e.g.
          // /tmp/a.mp4 is typed as "/" and then "tmp/a.mp4".
          for (String[] cmd : new String[][] { { "windowfocus", "--sync", id }, { "key", "--window", id, "ctrl+a" },
              // An open dialog shows its location entry on the first "/", and the keys typed
              // while it appears are lost.
              { "type", "--window", id, "/" }, { "type", "--window", id, file.getAbsolutePath().substring(1) },
              { "key", "--window", id, "Return" } }) {
            xdotool(cmd);
            // A 300 ms pause between steps lets the dialog react before the next one.
            sleep(300);
          }
          return;
        }
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
      sleep(200);
    }
    fail("no file dialog " + title);
  }

  /** Runs xdotool with these arguments and waits until it is done. */
  private static void xdotool(String... args) {
    String[] command = new String[args.length + 1];
    command[0] = "xdotool";
    System.arraycopy(args, 0, command, 1, args.length);
    try {
      new ProcessBuilder(command).inheritIO().start().waitFor();
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /** Clicks the mouse at this point of the screen, as a user would (xdotool). */
  public static void clickAt(javafx.geometry.Point2D at) {
    // Screen coordinates are cut to whole pixels, and --sync waits until the pointer has arrived
    // before clicking.
    xdotool("mousemove", "--sync", "" + (int) at.getX(), "" + (int) at.getY(), "click", "1");
  }

  /** Types this text with the keyboard into the focused control, as a user would (xdotool). */
  public static void type(String text) {
    // 50 ms pass between keys.
    xdotool("type", "--delay", "50", text);
  }

  /** Opens a tool window from the launcher and answers its recovery question, if it asks one. */
  public static Stage openTool(String button, String windowText, String question, String answer) {
    click(launcher(), button);
    Stage stage = (Stage) waitWindowWith(windowText);
    // Allows 8 s for the question when the answer is Yes and 3 s otherwise; if no question comes
    // in that time, the tool window is returned as it is.
    answerIfAsked(question, answer, "Yes".equals(answer) ? 8000 : 3000);
    return stage;
  }

  /** The video screen of a movie window: the pane that holds the picture. */
  public static javafx.scene.layout.Pane screen(Window w) {
    // The first pane in breadth-first order that has an ImageView among its direct children.
    return call(() -> find(w.getScene().getRoot(), javafx.scene.layout.Pane.class,
        p -> p.getChildrenUnmodifiable().stream().anyMatch(c -> c instanceof javafx.scene.image.ImageView)));
  }

  /** The playhead (ms), as the first time label of a movie window shows it. */
  public static long position(Window w) {
    String t = call(() -> find(w.getScene().getRoot(), javafx.scene.control.Label.class,
        l -> l.getText() != null && l.getText().matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3}")).getText());
    // Only seconds and milliseconds are read, e.g. "00:00:07.250" gives 7250; hours and minutes
    // are ignored, so the value is right only below one minute.
    return Long.parseLong(t.substring(6, 8)) * 1000 + Long.parseLong(t.substring(9));
  }

  /** Asks the window to close as its close box would; it hides unless the request is refused. */
  public static void closeWindow(Window window) {
    // Sent through later, because a close handler may open a modal question.
    later(() -> {
      javafx.stage.WindowEvent event = new javafx.stage.WindowEvent(window, javafx.stage.WindowEvent.WINDOW_CLOSE_REQUEST);
      javafx.event.Event.fireEvent(window, event);
      // A handler that consumes the request keeps the window open, as it would with a real close
      // box.
      if (!event.isConsumed()) window.hide();
    });
  }

  /**
   * The play-position slider of a movie window, once the loaded movie has set its length (seconds)
   * as the slider's maximum.
   */
  public static javafx.scene.control.Slider positionSlider(Window w, double seconds) {
    // Compares the maximum with == on doubles, so seconds must exactly equal the value the window
    // set.
    Supplier<javafx.scene.control.Slider> find = () -> findAll(w.getScene().getRoot(), javafx.scene.control.Slider.class)
        .stream().filter(s -> s.getMax() == seconds).findFirst().orElse(null);
    // Waits up to 30 s for the movie to load; the slider is then looked up again on the FX thread.
    waitFor("movie length on the slider", () -> find.get() != null);
    return call(find);
  }

  /** Closes a tool window, answering yes to its unsaved-changes question if one is given and shows. */
  public static void closeTool(Window window, String unsavedQuestion) {
    closeWindow(window);
    // Gives the question 3 s to appear; if none appears, closing goes on.
    if (unsavedQuestion != null) answerIfAsked(unsavedQuestion, "Yes", 3000);
    waitClosed(window);
  }

  /** Answers a question box if one shows within the given time. */
  public static void answerIfAsked(String question, String answer, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      // Each pass looks on the FX thread for a showing window that holds the question text.
      Window ask = call(() -> Window.getWindows().stream().filter(w -> w.isShowing() && holds(w, question))
          .findFirst().orElse(null));
      // Clicks the answer and waits for the question to close before returning; if no question
      // shows in time, this returns quietly.
      if (ask != null) { click(ask, answer); waitClosed(ask); return; }
      sleep(100);
    }
  }

  /** Drops files on the node as a drag from another program would. */
  public static void drop(Node target, File... files) {
    later(() -> {
      try {
        // Dragboard has no public constructor, so reflection builds one over a local clipboard
        // that holds the files.
        java.lang.reflect.Constructor<javafx.scene.input.Dragboard> constructor =
            javafx.scene.input.Dragboard.class.getDeclaredConstructor(com.sun.javafx.tk.TKClipboard.class);
        constructor.setAccessible(true);
        javafx.scene.input.Dragboard board = constructor.newInstance(com.sun.javafx.tk.Toolkit.getToolkit().createLocalClipboard());
        javafx.scene.input.ClipboardContent content = new javafx.scene.input.ClipboardContent();
        content.putFiles(java.util.Arrays.asList(files));
        board.setContent(content);
        // Only DRAG_DROPPED is fired, with no enter or over events before it, at point (5, 5), as
        // a copy with no gesture source.
        for (javafx.event.EventType<javafx.scene.input.DragEvent> type : java.util.List.of(
            javafx.scene.input.DragEvent.DRAG_DROPPED)) {
          target.fireEvent(new javafx.scene.input.DragEvent(type, board, 5, 5, 5, 5,
              javafx.scene.input.TransferMode.COPY, null, target, null));
        }
      } catch (ReflectiveOperationException ex) {
        throw new RuntimeException(ex);
      }
    });
  }

  /** Waits until the condition, read on the FX thread, holds. */
  public static void waitFor(String what, Supplier<Boolean> condition) {
    long end = System.currentTimeMillis() + 30000;
    while (!call(condition)) {
      if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
      sleep(100);
    }
  }

  public static void sleep(long millis) {
    try { Thread.sleep(millis); } catch (InterruptedException ex) { throw new RuntimeException(ex); }
  }
}
