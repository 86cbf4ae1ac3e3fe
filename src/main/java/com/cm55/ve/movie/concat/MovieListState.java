/*
 * Persisted state of the concatenation view: split-pane sizes, the table's column layout and the
 * movie list to restore on next start, stored through MovieListStateStore. Column states are kept
 * as ColumnSettings and converted back on read. RecoveredMovies stores absolute paths and keeps
 * the list all-or-nothing: a file missing at save or load drops the whole list.
 */
package com.cm55.ve.movie.concat;

import com.cm55.fx.TableView;
import com.cm55.ve.cache.ColumnSettings;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Serializer;
import com.google.inject.Singleton;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * 結合した動画のリスト、分割部分の大きさを永続化する。
 * 次回起動時に復元するのに用いる。
 */
@Serialized(version=4444388835339192977L)
public class MovieListState {

  /** 分割部分の大きさ */
  public double[] mainPartSizes;
  
  private ColumnSettings movieListTableColumnSetting;
  
  public void setColumnStates(TableView.ColumnState[] s) {
    movieListTableColumnSetting = ColumnSettings.fromTableStates(s);
  }
  
  public TableView.ColumnState[] getColumnStates() {
    // Null when no column layout was saved.
    if (movieListTableColumnSetting == null) return null;
    return movieListTableColumnSetting.toTableStates();
  }
  
  @Serialized
  public static class RecoveredMovies {

    private String[] movies;
    
    public void setMovies(File[] t) {
      movies = Arrays.stream(t).filter(m -> m.exists()).map(m -> m.getAbsolutePath()).collect(Collectors.toList()).toArray(new String[0]);
      // Example: three files passed with one missing leaves 2 paths, the lengths differ, so movies
      // becomes null.
      if (movies.length != t.length) movies = null; 
    }
        
    public File[] getMovies() {
      // A null or empty list gives null, so hasMovies is false.
      if (movies == null || movies.length == 0) return null;
      File[] result = Arrays.stream(movies).map(f -> new File(f)).filter(m -> m.exists()).collect(Collectors.toList()).toArray(new File[0]);
      if (result.length != movies.length) return null;
      return result;
    }
    
    public boolean hasMovies() {return getMovies() != null;}
  }
  
  
  
  /** 前回動画リスト。 */
  public RecoveredMovies recoverState = new RecoveredMovies();

  
  @Singleton
  public static class MovieListStateStore extends Serializer<MovieListState> {

    public MovieListStateStore() {
      super(MovieListState.class);
    }

  }

}
