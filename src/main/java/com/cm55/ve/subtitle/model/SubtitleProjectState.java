/*
 * Serializable project state: split bar sizes of the timeline and screen windows, column settings
 * of the source subtitle table, and what is needed to recover the last session. That recovery data
 * is the movie file with its time, the subtitle files with their offsets, and the output file.
 * ProjectStateProvider is a singleton Serializer bound to this class.
 */
package com.cm55.ve.subtitle.model;

import com.cm55.fx.TableView;
import com.cm55.ve.cache.ColumnSettings;
import com.cm55.ve.cache.CopyablePath;
import com.cm55.ve.cache.FileLocation;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Serializer;
import com.cm55.ve.cache.TimedFile;
import com.google.inject.Singleton;

import java.io.File;

/**
 * 字幕プロジェクトにおける状態情報
 * <p>
 * 上部タイムラインウィンドウの状態
 * スクリーン表示ウィンドウの状態
 * ソース字幕ファイルの状態
 * を含む。
 */
@Serialized(version=-7587313442620832262L)
public class SubtitleProjectState {

  /** 上部タイムラインウィンドウの分割バーの状態 */
  public double[] mainPartSizes;
    
  /** スクリーンウィンドウの分割バーの状態 */
  public double[] screenPartSizes;
  
  /** ソース字幕テーブルビューの列状態 */
  private ColumnSettings subConcatListTableColumnSetting;  
  public void setColumnStates(TableView.ColumnState[] columnStates) {
    // Stored as ColumnSettings and converted back to table states on read. Reading before any set
    // returns null.
    subConcatListTableColumnSetting = ColumnSettings.fromTableStates(columnStates);
  }
  public  TableView.ColumnState[] getColumnStates() {
    if (subConcatListTableColumnSetting == null) return null;
    return subConcatListTableColumnSetting.toTableStates();
  }
    
  /** 最終APP閉じ時状態のリカバリに必要な状態  */
  @Serialized
  public static class RecoverState {
    
    /** 動画ファイル名、再生時間 */
    public TimedFile movieState = new TimedFile();
    
    /** 字幕ファイル名、オフセット の組み合わせ */
    private SubtitlePart[] subtitleParts;
    /**
     * Returns null if any part lacks a file, so callers never get a list with unresolved entries.
     * An empty array is returned as is.
     */
    public SubtitlePart[] getSubtitleParts() {
      if (subtitleParts == null) return null;
      for (SubtitlePart part: subtitleParts) {
        if (part.subFile.getFile() == null) return null;
      }
      return subtitleParts;
    }
    public void setSubtitleParts(SubtitlePart[]parts) { 
      subtitleParts = parts;
    }
    
    /** 作業最終ファイル */
    public CopyablePath outputFile = new CopyablePath();
    
    /**
     * Recoverable only when the subtitle parts pass getSubtitleParts and a movie file is set. An
     * empty parts array passes the first check.
     */
    public boolean isRecoverable() {
      SubtitlePart[] files = getSubtitleParts();
      if (files == null) return false;
      if (movieState.getFile() == null) return false;
      return true;
    }
    
  }
  public RecoverState recoverState = new RecoverState();
  
  
  @Singleton
  public static class ProjectStateProvider extends Serializer<SubtitleProjectState> {
    
    /** コンストラクタ */
    public ProjectStateProvider() {
      super(SubtitleProjectState.class);
    }
  }
  
  
  /** 字幕ファイル、offsetの状態 */
  @Serialized
  public static class SubtitlePart {
    public FileLocation subFile;
    public long offset;
    /**
     * Leaves subFile null and offset 0, and so fails the file check in getSubtitleParts until a
     * location is set.
     */
    public SubtitlePart() {}
    public SubtitlePart(File file, long offset) {
      subFile = new FileLocation(file);
      this.offset = offset;
    }
  }
  
}
