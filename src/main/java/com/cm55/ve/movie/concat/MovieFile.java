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
  
  /**
   * @param file 元動画ファイル
   */
  public MovieFile(File file) throws IOException {
    holder = new MovieHolder(file);
  }

  /** ファイルを再読み込みする */
  public void reload() {
    // The file is taken before close(), because close() sets holder to null.
    File file = holder.getFile();
    close();
    try {
      holder = new MovieHolder(file);
    } catch(IOException ex) {
      // On failure holder stays null, so every accessor below throws until a later reload
      // succeeds.
      ex.printStackTrace();
    }
  }
  
  /** ファイルを閉じる */
  public void close() {
    holder.close();
    holder = null;
  }
  
  /** ファイル */
  public File getFile() {return holder.getFile();}
  
  public String getName() {return getFile().getName();}
  
  /** 動画の長さ */
  public long getDuration() {return holder.getDuration();}
  
  /** 長さを文字列で得る */
  public String getDurationText() {return TimeFormat.format(holder.getDuration());}
  
}
