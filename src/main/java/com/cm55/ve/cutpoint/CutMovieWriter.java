/*
 * Writes the cut segments of a movie on a worker thread while a progress dialog follows it on the
 * JavaFX thread. The worker calls writeCuts and posts each progress value through
 * Platform.runLater. Cancel interrupts the worker. When writing ends, finish drops the busy
 * handle, closes any wait dialog and shows the returned errors.
 */
package com.cm55.ve.cutpoint;

import com.cm55.fx.Dialogs;
import com.cm55.fx.ProgressDialog;
import com.cm55.fx.WaitDialog;
import com.cm55.ve.control.OngoingHandle;
import com.cm55.ve.control.OngoingTracker;
import com.cm55.ve.e.cutpoints.CutWriteMessage;
import com.cm55.ve.e.cutpoints.CutWriter;
import com.cm55.ve.cutter.CutterSession;
import com.cm55.ve.cutter.ProgressListener;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import javafx.application.Platform;
import javafx.scene.Node;

/**
 * カットされた動画をファイルへと書き出す。
 * 動画のコンバートにともない、進行表示が出る。エラーが発生した場合はエラーダイアログを
 * 表示する。
 *
 */
@Singleton
public class CutMovieWriter {

  /** 処理中に表示するメッセージ */
  @Inject
  private CutWriteMessage writeMessage;

  /**
   * State shared by write, the worker thread and finish: the worker sets errors, the cancel
   * handler sets waitDialog, and finish reads both.
   */
  static class WriteContext {
    Node node;
    OngoingHandle busy;
    List<String> errors;
    WaitDialog waitDialog;
  }

  /**
   * 動画を複数に分けて書き出す。
   * コンテキストノード、処理中モデル、カッター、書き出し設定を受け取る。
   */
  public void write(Node node, OngoingTracker ongoingTracker, CutterSession cutter, CutWriter writer) {

    WriteContext ctx = new WriteContext();
    ctx.node = node;
    ctx.busy = ongoingTracker.begin(writeMessage);

    ProgressDialog dialog = new ProgressDialog(ctx.node, "Writing Cut Movies ... 分割動画書き込み中", cutter.getDuration());
    dialog.show();

    Thread thread = new Thread() {
      @Override
      public void run() {
        
        // ビデオファイルの書き出し
        ctx.errors = writer.writeCuts(cutter, new ProgressListener() {
          @Override
          public boolean onProgress(double progress) {
            Platform.runLater(() -> dialog.setProgress(progress));
            // Returning false tells writeCuts to stop; it turns false once the cancel handler has
            // interrupted this thread.
            return !isInterrupted();
          }
        });

        // GUI系のことを行う
        Platform.runLater(() -> { dialog.close(); finish(ctx);});
      }
    };

    ctx.waitDialog = null;

    // キャンセルボタン
    dialog.setOnCancel(() -> {
      Platform.runLater(() -> {
        ctx.waitDialog = new WaitDialog(ctx.node, "Waiting termination ... 停止待ちです", false);
        ctx.waitDialog.show();
      });
      thread.interrupt();
    });

    thread.start();
  }


  /**
   * 動画の分割ファイル書き出しが終わった後の事後処理を行う
   */
  private void finish(WriteContext ctx) {
    // Removed first, so the busy state clears even when an error dialog follows.
    ctx.busy.remove();
    
    if (ctx.waitDialog != null) {
      ctx.waitDialog.close();
    }
    
    // Null means writeCuts reported no errors; otherwise each message becomes one line of a single
    // error dialog.
    if (ctx.errors == null) return;

    StringBuilder sb = new StringBuilder();
    for (String err : ctx.errors) {
      sb.append(err + "\n");
    }
    Dialogs.showError(ctx.node, sb.toString());
  }

}
