package com.cm55.ve.movie.concat;

import com.cm55.ve.media.holder.MovieHolder;
import com.cm55.ve.util.TimeFormat;

import java.io.File;
import java.io.IOException;

/**
 * 結合元の動画ファイルと関連情報
 *
 */
public class MovieFile {

  /** 動画ファイルホルダ */
  public MovieHolder holder;
  
  /** 元動画ファイル. Kept apart from the holder, which is null after a failed reload. */
  private final File file;
  
  /**
   * @param file 元動画ファイル
   */
  public MovieFile(File file) throws IOException {
    this.file = file;
    holder = new MovieHolder(file);
  }

  /** ファイルを再読み込みする */
  public void reload() throws IOException {
    close();
    try {
      holder = new MovieHolder(file);
    } catch(IOException ex) {
      // On failure holder stays null, and the duration reads 0, until a later reload succeeds.
      // The caller is told.
      ex.printStackTrace();
      throw ex;
    }
  }
  
  /** ファイルを閉じる */
  public void close() {
    // Null after a failed reload.
    if (holder != null) holder.close();
    holder = null;
  }
  
  /** ファイル */
  public File getFile() {return file;}
  
  public String getName() {return getFile().getName();}
  
  /** 動画の長さ */
  public long getDuration() {return holder == null ? 0 : holder.getDuration();}
  
  /** 長さを文字列で得る */
  public String getDurationText() {return TimeFormat.format(getDuration());}
  
}
