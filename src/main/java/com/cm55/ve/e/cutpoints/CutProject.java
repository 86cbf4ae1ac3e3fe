/*
 * Holds persisted layout and recovery state for the cut-point screen, stored through the
 * Serializer-based holder. Column states are converted to ColumnSettings when set and back when
 * read. recoverState records the movie and cut-list files that a restore needs.
 */
package com.cm55.ve.e.cutpoints;

import com.cm55.fx.TableView;
import com.cm55.ve.cache.ColumnSettings;
import com.cm55.ve.cache.FileLocation;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Serializer;
import com.cm55.ve.cache.TimedFile;
import com.google.inject.Singleton;

@Serialized(version=-2270336609433960716L)
public class CutProject {
  
  public double[] mainPartSizes;
  
  // ----------------------------------------------------------------------
  
  private ColumnSettings cutPointsListTableColumnSetting;
  
  public void setColumnStates(TableView.ColumnState[] columnStates) {
    cutPointsListTableColumnSetting = ColumnSettings.fromTableStates(columnStates);
  }
  
  public TableView.ColumnState[] getColumnStates() {
    // Gives null when no column state has been stored yet.
    if (cutPointsListTableColumnSetting == null) return null;
    return cutPointsListTableColumnSetting.toTableStates();
  }
  
  // ----------------------------------------------------------------------
  
  /** 全状態復帰のための情報 */
  @Serialized
  public static class RecoverState {
    public TimedFile movieState = new TimedFile();
    public FileLocation cutFile = new FileLocation();
    /**
     * A restore needs both files; if either one is unset, the state counts as incomplete.
     */
    public boolean isComplete() {
      return movieState.getFile() != null && cutFile.getFile() != null;
    }
  }
  public RecoverState recoverState = new RecoverState();
  
  @Singleton
  public static class CutProjectHolder extends Serializer<CutProject> {
    /**
     * The class token tells Serializer which type it reads and writes.
     */
    public CutProjectHolder() {
      super(CutProject.class);
    }
  }
  
}
