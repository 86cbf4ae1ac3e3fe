/*
 * Stores table column names and widths for serialization and converts them to and from the table's
 * column states. Lists built by fromTableStates come from a live table, so they are marked as
 * checked and skip validation. Lists read through the no-argument constructor are validated lazily
 * on the first toTableStates call, which clamps the widths and discards the whole list if any name
 * repeats.
 */
package com.cm55.ve.cache;

import com.cm55.fx.TableView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * カラムの構造・リサイズ状態を保持する
 */
@Serialized(version=7637665440771231868l)
public class ColumnSettings {
  
  @Serialized
  public static class ColumnSetting {
    
    public ColumnSetting(String name, double width) {
      this.name = name;
      this.width = width;
    }
    
    public String name;
    
    /**
     * 幅
     */
    public double width;
    
    public String toString() {
     return name + ":" + width; 
    }
  }
  
  public List<ColumnSetting> columns = new ArrayList<>();
  
  /**
   * Transient, so the key resolver skips it; true once the list has been validated or came from
   * live table states.
   */
  private transient boolean checked = false;
  
  public ColumnSettings() {  }
  
  private ColumnSettings(List<ColumnSetting>columns) {
    this.columns = columns;
    this.checked = true;
  }
  
  /**
   * ColumnStateの配列へ変換する
   */
  public TableView.ColumnState[] toTableStates() {
    normalize();
    // Null here means either that no list was stored or that normalize rejected it.
    if (columns == null) return null;
    return columns.stream().map(c->new TableView.ColumnState(c.name, c.width)).collect(Collectors.toList()).toArray(new TableView.ColumnState[0]);
  }

  /**
   * カラムに異常がないかチェックする
   */
  private void normalize() {
    if (checked) return;
    checked = true;
    if (columns == null) return;
    
    Set<String> names = new HashSet<String>();
    try {
      for (ColumnSetting slot: columns) {
        // A repeated name jumps to the catch, which drops the whole list, so the caller gets null
        // instead of a list with two columns of one name.
        if (names.contains(slot.name)) throw new RuntimeException();
        names.add(slot.name);
        // Clamps each width into 20..1000: for example 5 becomes 20 and 1500 becomes 1000.
        slot.width = Math.max(20, slot.width);
        slot.width = Math.min(1000, slot.width);
      }
    } catch (Exception ex) {
      columns = null;
    }
  }
 
  public static ColumnSettings fromTableStates(TableView.ColumnState[]states) {
    return new ColumnSettings(
      Arrays.stream(states).map(s->new ColumnSetting(s.name, s.width)).collect(Collectors.toList())
    );
  }

  public String toString() {
    StringBuilder b = new StringBuilder();
    // normalize may have discarded the list.
    if (columns == null) return "";
    for (ColumnSetting slot: columns) { b.append(slot.toString() + " "); }
    return b.toString();
  }
}
