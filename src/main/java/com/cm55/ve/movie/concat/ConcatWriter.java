/*
 * Writes the movies listed in a MovieListModel into one concatenated mp4 file. write asks for a
 * destination, starting in the folder remembered in OutputSettings with a name built from the
 * movies' common name. It then reopens every movie file and starts a background task that gathers
 * their holders into a MovieHolderList and passes it to ConcatFileWriter. setup must be called
 * first, since both write methods use the environment and list it stores. A busy handle is held
 * from the task's creation until it succeeds, fails or is cancelled.
 */
package com.cm55.ve.movie.concat;

import com.cm55.fx.BackgroundTask;
import com.cm55.fx.Dialogs;
import com.cm55.fx.FileChooserBuilder;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.control.OngoingHandle;
import com.cm55.ve.media.concat.ConcatFileWriter;
import com.cm55.ve.media.concat.ConcatProgress;
import com.cm55.ve.media.holder.MovieHolder;
import com.cm55.ve.media.holder.MovieHolderList;
import com.cm55.ve.util.FileNames;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;

/** 動画の結合ファイルを書き出す */
@Singleton
public class ConcatWriter {

  /** 動画ホルダのリストを作成する */
  @Inject
  private MovieHolderList.Builder holderListBuilder;
  
  @Inject
  private ConcatFileWriter concatWriter;
  
  @Inject
  private ConcatBusyDescription busyDescription;

  @Inject
  private FileNames fileNames;

  @Inject
  private OutputSettings.OutputSettingsStore settingStore;
  
  private AppEnvironment environ;
  private MovieListModel movieListModel;
  
  public void setup(AppEnvironment environ, MovieListModel movieListModel) {
    this.environ = environ;
    this.movieListModel = movieListModel;
  }
  
  /**
   * コンテキスト(sourceNode)から、結合データをどこかに書き込む。
   */
  public void write(Node sourceNode) {
    
    // 書き込み先ファイルを選択する
    File file = chooseOutputFile(sourceNode);
    // A cancelled chooser writes nothing and leaves the remembered folder unchanged.
    if (file == null) return;
    
    // 書き込みに先立って、ファイルを再度開く
    List<MovieFile> movieList = movieListModel.getMovieList();
    try {
      // Every file is reopened before writing. A failed reopen stops the write, and its error is
      // shown.
      for (MovieFile mf: movieList) mf.reload();
      writeConcatenated(sourceNode, file, movieList);
    } catch(IOException ex) {
      // Only reopen errors and synchronous IOExceptions arrive here; failures inside the
      // background task are reported by onFailed.
      Dialogs.showError(sourceNode, ex.getMessage());
    }
  }

  private File chooseOutputFile(Node sourceNode) {
    
    OutputSettings setting = settingStore.load();
    
    // 初期デフォルトファイル名を構築
    List<String> movieNames = movieListModel.getMovieList().stream()
        .map(mf -> mf.getFile().getName()).collect(Collectors.toList());
    String defaultName = fileNames.withExtension(
        fileNames.commonName(movieNames), "mp4");
    
    // ファイルを選択
    File file = new FileChooserBuilder()
      .setTitle("Specify Destination File ... 結合動画書き出し先指定")
      .setInitialDirectory(setting.directory)
      .setInitialFileName(defaultName)
      .setExtensions(new String[] {"mp4"})
      .showSaveDialog(sourceNode);
    if (file == null) return null;
    
    // Only a confirmed choice updates the remembered folder, so the next dialog opens where the
    // last file was written.
    setting.directory = file.getParentFile().getAbsolutePath();
    settingStore.save(setting);
    
    return file;
  }
  
  /**
   * movieListで表される映像を結合してoutputに書き出す。
   */
  public void writeConcatenated(
      Node sourceNode, 
      File output, List<MovieFile> movieList) throws IOException {
    
    // 処理中表示追加
    OngoingHandle onGoing = environ.ongoingTracker.begin(busyDescription);
    
    // writeConcatenated returns once the task is created; each of the three callbacks below
    // releases the busy handle.
    new BackgroundTask(sourceNode, "Writing concatenated file\n結合動画書き込み中") {
      
      @Override
      protected void compute() throws Exception {
        // 結合対象ホルダリストを抽出
        List<MovieHolder> holders = new ArrayList<>(); 
        // Holders are taken in list order, so the output follows the table's order.
        for (MovieFile mf: movieList) holders.add(mf.holder);
        
        // 結合対象リスト
        MovieHolderList holderList = holderListBuilder.build(holders);
        
        // ファイル書き込み
        concatWriter.write(holderList, output, new ConcatProgress() {
          @Override
          public void onProgress(int percent) {
          }
        });
      }

      @Override
      protected void onSucceeded() {
        onGoing.remove();
      }

      @Override
      protected void onFailed(Exception ex) {
        // The stack trace goes to standard error, while the user sees a fixed message naming
        // differing formats as a likely cause.
        ex.printStackTrace();
        onGoing.remove();
        Dialogs.showError(null, "Could not write. Maybe video formats are different\n"
          + "書き込めません。おそらくビデオのフォーマットが異なります。"); 
      }

      @Override
      protected void onCancelled() {
        onGoing.remove();
      }
    };
  }
 
}
