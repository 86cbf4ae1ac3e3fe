/*
 * Turns a chosen file into a CutterSession off the FX thread. It rejects anything the detector
 * does not report as MP4 or MP3, then registers an ongoing operation so the screen refuses drops
 * while loading. A BackgroundTask shows a progress message while the session is created. The
 * success, failure and cancel handlers each remove that registration. The callback receives the
 * session only when it is non-null and has a video track. setContext must be called before
 * loadMovie, because the owner node and the environment are used here.
 */
package com.cm55.ve.cutpoint;

import com.cm55.fx.BackgroundTask;
import com.cm55.fx.Callback;
import com.cm55.fx.Dialogs;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.control.OngoingHandle;
import com.cm55.ve.e.cutpoints.AnalyzeMessage;
import com.cm55.ve.cutter.CutterSession;
import com.cm55.ve.util.FileType;
import com.google.inject.Inject;

import java.io.File;

import javafx.scene.Node;

/**
 * 動画ファイルを解析するセッションをロードする。
 * 
 * 進捗ダイアログを表示し、バックグランドでロード処理する
 */
public class MovieLoader {
 
  @Inject private CutterSession.CutterSessionFactory sessionFactory;
  
  @Inject private AnalyzeMessage analyzeMessage;
  
  @Inject private FileType.Detector fileTypeDetector;
  
  private Node dialogOwner;
  
  private AppEnvironment environment;
  
  /**
   * Supplies the node that owns the error and progress dialogs, and the environment whose
   * ongoingTracker is used.
   */
  public void setContext(Node node, AppEnvironment environment) {
    this.dialogOwner = node;
    this.environment = environment;
  }
  
  /**
   * 動画ファイルを読み込んで、結果をコールバックに渡す。
   */
  public void loadMovie(File file, Callback<CutterSession> callback) {
 
    // MP4 and MP3 go on to analysis, where a file without a video track is reported; any other
    // type shows an error and stops.
    FileType fileType = fileTypeDetector.detect(file);
    
    // ファイルの種類を判断
    switch(fileType) {
      case MP4: break;
      case MP3: break;
      // Any other detected type stops here, before the ongoing operation is registered, so nothing
      // needs removing.
      default: {
        Dialogs.showError(dialogOwner, "File type not supported\nこのファイルはサポートされていません");
        return;        
      }
    }
 
    // The matching handle.remove() runs in each of the three completion handlers below.
    OngoingHandle handle = environment.ongoingTracker.begin(analyzeMessage);
    
    String message = "Analyzing... "+file.getName()+"\nファイルを解析中です";
    
    new BackgroundTask(dialogOwner, message) {
      
      // Written by compute on the background thread and read by onSucceeded once the task
      // completes.
      CutterSession session = null;
      
      @Override protected void compute() throws Exception {
        session = sessionFactory.create(file);
      }
      // A null session ends quietly with no dialog, while a session without a video track shows an
      // error. In both cases the callback is not invoked.
      @Override protected void onSucceeded() {
        handle.remove();
        
        // セッション作成失敗時
        if (session == null) return;
        
        // ビデオ回収に失敗したならば知らせる
        if (session.getVideoTrack() == null) {
          Dialogs.showError(dialogOwner,  "Could not get video track\nビデオトラックが取得できません");
          return;
        }
                
        // 呼び出し元に通知
        callback.callback(session);
      }
      // An exception from the session factory lands here. The stack trace is printed and the user
      // sees a generic read error.
      @Override protected void onFailed(Exception ex) {
        handle.remove();
        ex.printStackTrace();
        Dialogs.showError(dialogOwner, "Could not read this file\nこのファイルを読み込めません");
      }
      // Cancelling only removes the ongoing registration; no dialog is shown.
      @Override protected void onCancelled() {
        handle.remove();
      }
      
    };
  }

}
