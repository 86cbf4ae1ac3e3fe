/*
 * Holds the movies to be concatenated in a table and ties that table to the shared media player.
 * Picking a row loads that movie; when playback finishes, the next row is selected and loaded, so
 * playback runs down the list. When the model changes the selection itself, it sets
 * suppressSelectionEvents so the listener does not load the file again, and then loads the file
 * directly. initialize must run before any other method because it creates the table and list.
 * addFiles accepts MP4 files only and returns the problem messages; removing or clearing closes
 * the removed movies.
 */
package com.cm55.ve.movie.concat;

import com.cm55.fx.ItemList;
import com.cm55.fx.SelectionModel;
import com.cm55.fx.TableView;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.media.PlayerEvents.StopReason;
import com.cm55.ve.util.FileType;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.application.Platform;

/**
 * 結合する動画ファイルのリストを保持するモデルクラス。
 *
 */
public class MovieListModel {

  /** アプリケーション環境 */
  private AppEnvironment environ;
  
  private MediaControl player;
  
  /** テーブルそのもの */
  private TableView<MovieFile> tableModel;
  
  /** リスト内容 */
  private ItemList<MovieFile> movieList;
  
  private SelectionModel<MovieFile> selection;
  
  /**
   * True only around selection.select calls made by this class; the selection listener returns at
   * once while it is set.
   */
  private boolean suppressSelectionEvents;
  
  /** 初期化。UI生成が完了していること */
  public void initialize(AppEnvironment environ) {
    tableModel = new TableView<>();
    
    this.environ = environ;
    player = environ.mediaControl;
    
    movieList = tableModel.getItems();
    selection = tableModel.getSelectionModel();
    
    // 選択された動画をプレイヤにロードする
    selection.addSelectionListener(index -> {
      if (suppressSelectionEvents) return; 
      // A cleared selection (-1) loads nothing.
      if (index < 0) return;
      MovieFile mf = movieList.get(index);
      player.load(mf.getFile());
    });
    
    // プレイヤが終端まで行ったら次を読み出す。
    player.addStopListener(e -> {
      // Only a natural end of playback advances; other stop reasons leave the selection alone.
      if (e.reason != StopReason.FINISHED) return;
      playNext();
    });
  }
  
  /** 動画ファイルのテーブルを得る */
  public TableView<MovieFile> getTableModel() {return tableModel;}
  
  public ItemList<MovieFile> getMovieList() {return movieList;}
  
  /** 次のファイルを読み出して再生する */
  private void playNext() {
    // 選択インデクスが無ければ何もしない
    int index = selection.getSelectedIndex();
    // With no selection there is nothing to continue from.
    if (index < 0) return;
    // 次が無ければ何もしない
    if (movieList.size() - 1 <= index) return;
    // 選択を進める
    index++;
    suppressSelectionEvents = true;
    try {
      selection.select(index);
    } finally {
      suppressSelectionEvents = false;
    }
    // The load is done here because the listener was suppressed during select.
    player.load(movieList.get(index).getFile());
  }
  
  // ----------------------------------------------------------------------------
  //  ファイルの読み出し
  // ----------------------------------------------------------------------------
  @Inject
  private FileType.Detector fileChecker;
  
  /**
   * ファイルのリストを追加する。
   * 戻り値は問題が発生した場合はそのリスト。発生しなければnull
   * 
   * movieListによりテーブル自身は変更される。
   */
  public List<String> addFiles(List<File> files) {
    // Size before adding, so this is the index of the first movie this call adds.
    final int firstInsertIndex = movieList.size();
    
    // 読み込みに際して発生した問題を記録
    List<String> errors = new ArrayList<>(); 
    
    int successCount = 0;
    for (File file: files) {
    
      // ビデオファイルかどうかチェック
      if (fileChecker.detect(file) != FileType.MP4) {
        // Non-MP4 files are reported and skipped; the rest of the batch is still read.
        errors.add("Not a MP4 file ... " + file);
        continue;
      }
      
      // ビデオファイルならば関連情報を得て、動画ファイルのリストに加える
      try {
        movieList.add(new MovieFile(file));
        successCount++;
      } catch (Exception ex) {
        // A file that fails to open is reported by name with the exception message and is not
        // added.
        errors.add("Could not read file:" + file.getName() + "..." + ex.getMessage());
      }
    }

    // 読み込みに成功し、何も選択されていなければ、最初に追加されたファイルを選択状態にしてロードする。
    if (successCount > 0) {
      if (selection.getSelectedIndex() < 0) {
        // Selecting and loading are posted to the FX thread through runLater instead of being done
        // within this call.
        Platform.runLater(() -> {
          MovieFile mf = movieList.get(firstInsertIndex);
          suppressSelectionEvents = true;
          try {
            selection.select(firstInsertIndex);
          } finally {
            suppressSelectionEvents = false;
          }
          player.load(mf.getFile());
        });
        
      }
    }
    
    // エラーがあれば返す
    return errors.size() == 0 ? null : errors;
  }
  
  // ----------------------------------------------------------------------------
  //  削除
  // ----------------------------------------------------------------------------
  
  public void removeSelected() {
    int selected = selection.getSelectedIndex();
    if (selected < 0) return;
    
    MovieFile selectedMovie = movieList.get(selected);
    // If the player is showing the movie being removed, it is unloaded first; Objects.equals also
    // copes with a player that has no file.
    if (Objects.equals(player.getFile(), selectedMovie.getFile())) player.load((File) null);
    
    selection.clearSelection();
    MovieFile removed = movieList.remove(selected);
    // The removed movie's file is closed.
    if (removed != null) removed.close();
  }
    
  // ----------------------------------------------------------------------------
  //  全クリア
  // ----------------------------------------------------------------------------
  public void clearAll() {
    player.load((File) null);
    selection.clearSelection();
    // Each movie is closed before the list is emptied.
    movieList.stream().forEach(f -> f.close());
    movieList.clear();
  }
  
  // ----------------------------------------------------------------------------
  //  破棄処理
  // ----------------------------------------------------------------------------
  public void dispose() {
    // Disposal does the same as clearAll.
    clearAll();
  }
  
}
