/*
 * Lists the output file name for each enabled cut point in a two-column table and marks names that
 * already exist in the output directory. updateRows rebuilds the list from a writer setting and
 * the cut points, and hasOverwrite lets a caller warn before writing.
 */
package com.cm55.ve.cutpoint;

import com.cm55.fx.TableView;
import com.cm55.ve.control.Colors;
import com.cm55.ve.e.cutpoints.CutPoint;
import com.cm55.ve.e.cutpoints.CutWriterSetting;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.scene.control.Control;

public class OutputFileList {
  
  private ObservableList<OutputFileRow> rows;
  
  /**
   * The first column shows "overwrite" or a blank through getLabel. The second shows the file name
   * and is 500 pixels wide.
   */
  private TableView<OutputFileRow> table = new TableView<OutputFileRow>().addColumns(
    new TableView.TextColumn<OutputFileRow>("overwrite",row->TableView.NameFormatter.format(row.getLabel())),
    new TableView.TextColumn<OutputFileRow>("file name",row->TableView.NameFormatter.format(row.fileName)).setWidth(500)
  );
  
  public static class OutputFileRow {
    public final String fileName; 
    public final boolean overwrite;
    public OutputFileRow(String fileName, boolean overwrite) {
      this.fileName = fileName;
      this.overwrite = overwrite;
    }
    /**
     * Returns an empty cell when the file is new, and otherwise a cell labelled "overwrite" with
     * the warning fill colour.
     */
    public TableView.TableCell toCell() {
      if (!overwrite) return new TableView.TableCell();
      TableView.TableCell ct = new TableView.TableCell("overwrite");
      ct.fill = Colors.WARNING;
      return ct;
    }
    public String getLabel() {
      if (overwrite) return "overwrite";
      return "";
    }
  }
  
  public OutputFileList() {
    table.getNode().setPrefHeight(200);
    // rows is the table's own item list, so clearing or adding to it updates the view directly.
    rows = table.getItems();
  }
    
  /**
   * A null setting leaves the table empty. Disabled cut points are skipped. For example, three cut
   * points with the second disabled give two rows, named from the first and third cut numbers.
   */
  public void updateRows(CutWriterSetting setting, List<CutPoint> cutPoints) {
    rows.clear();
    if (setting == null) return;
    rows.addAll(
      cutPoints.stream()
      .filter(cp->cp.enabled.get())
      .map(cp->setting.formatFileName(cp.cutNumber.get()))
      .map(fileName->createRow(setting.outputDir.getFile(), fileName))
      .collect(Collectors.toList())
    );
  }
  
  /**
   * Returns false for an empty list, including after updateRows was given a null setting.
   */
  public boolean hasOverwrite() {
    for (OutputFileRow row: rows) if (row.overwrite) return true;
    return false;
  }
  
  public Control getControl() {
    return table.getNode();
  }
    
  private OutputFileRow createRow(File dir, String fileName) {
    File file = new File(dir, fileName);
    // Existence is checked when the row is built; later changes on disk show up only on the next
    // updateRows.
    return new OutputFileRow(fileName, file.exists());  
  }
 
}
