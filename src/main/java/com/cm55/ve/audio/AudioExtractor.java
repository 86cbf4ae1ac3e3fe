/*
 * Runs ffmpeg to turn a video file into a mono 16-bit PCM wav at 2000 samples per second, and
 * reports the outcome through a Boolean callback. locateFfmpeg reads the ffmpeg path from the
 * stored temp-path setting; it asks the user with a file chooser only when no path is stored, and
 * then saves the choice. extractAudio starts the process asynchronously and streams its stdout and
 * stderr into a progress console. On exit or exception it closes the console, saves the window
 * bounds and hands off to onProcessFinished.
 */
package com.cm55.ve.audio;

import com.cm55.fx.Callback;
import com.cm55.fx.Dialogs;
import com.cm55.fx.FileChooserBuilder;
import com.cm55.fx.ProcessTask;
import com.cm55.fx.ProcessTask.ProcessListener;
import com.cm55.fx.ProcessTask.ProcessTaskFactory;
import com.cm55.fx.ProgressConsole;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.TempPathSetting;
import com.cm55.ve.cache.Window2;
import com.cm55.ve.cache.WindowBoundsController;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;

import javafx.scene.Node;

@Singleton
public class AudioExtractor {

  @Inject
  private ProcessTaskFactory processTaskFactory;
  
  @Inject
  private WindowBoundsController<ProgressWindow> windowManager;

  @Inject
  private TempPathSetting.TempPathSettingLoader settingStore;
  
  /** ffmpegの場所を取得する */
  public File locateFfmpeg(Node node) {
    TempPathSetting setting = settingStore.load();
    File file = setting.path.getFile();
    // A null file means no path is stored yet; a chosen path is saved, so later calls skip the
    // dialog.
    if (file == null) {
      file = new FileChooserBuilder().setTitle("Specify ffmpeg executable").showOpenDialog(node);
      // Cancelling the chooser returns null and leaves the stored setting unchanged.
      if (file == null) return null;
      setting.path.setFile(file);
      settingStore.save(setting);
    }
    return file;
  }
  
  
  /**
   * ffmpegを使用して音声を抽出する。音声のみを抜いた、RIFFフォーマットのwavファイルを作成する。チャンネルは１、サンプリングレートは2000。
   * 既存のwavファイルは削除し、削除できない場合は失敗とする。
   */
  public void extractAudio(Node node, File mp4In, File wavOut, Callback<Boolean> handler) {
    
    // The delete result is ignored and existence is checked instead, so a missing file passes and
    // an undeletable one fails with false before ffmpeg is located.
    wavOut.delete();
    if (wavOut.exists()) {
      handler.callback(false);
      return;
    }
    
    File ffmpeg = locateFfmpeg(node);
    if (ffmpeg == null) {
      handler.callback(false);
      return;
    }
    
    ProcessBuilder builder = new ProcessBuilder(
      ffmpeg.getAbsolutePath(),
      "-i", mp4In.getAbsolutePath(),  // 入力ファイル
      "-vn", // 音声のみ
      "-acodec", "pcm_s16le", // 音声形式
      "-ac", "1", "-ar", "2000", // チャネル、サンプルレートの変換
      "-f", "wav", wavOut.getAbsolutePath()); // 出力ファイル

    ProgressConsole console = new ProgressConsole(node, "Processing audio by ffmpeg. Please wait");
    
    ProcessTask task = this.processTaskFactory.create(builder);
    
    // A one-element array lets the cancel lambda set a flag that the listener callbacks read
    // later.
    boolean cancelled[] = new boolean[1];
    
    // The flag is set before the task is stopped, so the resulting nonzero exit reports false
    // without an error dialog.
    console.setOnCancel(() -> {
      cancelled[0] = true;
      task.cancel();
    });
    
    task.setListener(new ProcessListener() {
      
      @Override public void onException(Exception ex) {
        console.close();
        windowManager.saveBounds();
        onProcessFinished(node, task, handler, cancelled[0]);
      }
      
      @Override public void onExit(int r) {
        console.close();
        windowManager.saveBounds();
        onProcessFinished(node, task, handler, cancelled[0]);        
      }
    
      @Override public void onStdout(String line) {
        console.appendLine(line);
      }
      
      @Override public void onStderr(String line) {
        console.appendLine(line);
      }
    
    }).start();
    
    // Ties the console stage to the ProgressWindow bounds record; both the exit and exception
    // handlers call saveBounds to persist it.
    windowManager.attachStage(console.getStage(), ProgressWindow.class);
    
    console.show();
}
  
  /**
   * Bounds record for the progress console, given a 400 by 400 default before initialize runs.
   */
  @Serialized(version=-1046374718807800104L)
  public static class ProgressWindow extends Window2 {
    public ProgressWindow() {
      width = 400;
      height = 400;
      initialize();
    }
  }
  
  /**
   * The exception is checked before the exit code, so a task that threw shows its message. A
   * nonzero exit shows a generic dialog unless the user cancelled, and only a zero exit reports
   * true.
   */
  private void onProcessFinished(Node node, ProcessTask task, Callback<Boolean>handler, boolean cancelled) {

    if (task.getException() != null) {
      Dialogs.showError(node, task.getException().getMessage());
      handler.callback(false);
      return;      
    }

    if (task.getExitCode() != 0) {
      if (!cancelled) {
        Dialogs.showError(node, "There's some problems in ffmepg processing\nffmpegの処理に問題があります");
      }
      handler.callback(false);
      return;
    }

    
    // ffmpegは正常に処理を完了した、
    handler.callback(true);
    
  }
}
