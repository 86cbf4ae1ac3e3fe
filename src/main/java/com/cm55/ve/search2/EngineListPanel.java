/*
 * Edits an ordered list of search engines in a row-draggable table with new, edit, delete and
 * restore-default buttons. setEngines turns SearchEngine objects into rows, and getEngines builds
 * fresh SearchEngine objects from the rows in table order, so drag reordering becomes list order.
 * New and edit open the injected EngineSettingPane, which returns null on cancel or invalid input.
 * Edit and delete act on the selected row and are enabled only while a row is selected.
 */
package com.cm55.ve.search2;

import com.cm55.fx.ActionButton;
import com.cm55.fx.BorderRow;
import com.cm55.fx.ButtonBar;
import com.cm55.fx.Dialogs;
import com.cm55.fx.Layout;
import com.cm55.fx.SelectionModel;
import com.cm55.fx.TableView;
import com.cm55.ve.control.HelpButton;
import com.cm55.ve.search2.SearchSetting.SearchEngine;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

public class EngineListPanel {
  
  private TableView<EngineRow> table = new TableView<EngineRow>()
      .addColumns(
          new TableView.TextColumn<EngineRow>("name", r -> r.nameProperty),
          new TableView.TextColumn<EngineRow>("url", r -> r.urlProperty).setWidth(260), new TableView.TextColumn<EngineRow>("encoding", r -> r.encodingProperty));
  private ObservableList<EngineRow> engines;
  private SelectionModel<EngineRow> selection;
  private ActionButton newButton;
  private  ActionButton editButton;
  private ActionButton deleteButton;
  private ActionButton restoreButton;
  private BorderRow root;

  public EngineListPanel() {    
    table.enableRowDrag();
    engines = table.getItems();
    selection = table.getSelectionModel();
    // Every selection change re-evaluates the buttons, keeping edit and delete tied to whether a
    // row is selected.
    selection.addSelectionListener(index->updateButtons());
    root = new BorderRow(null, 
        new Layout(null, table.getNode(), new Label("You can drag'n drop rows to change order")).getPane(),
        new ButtonBar(
            (newButton = new ActionButton("new", b -> addEngine())).prefWidth(BUTTON_WIDTH).getNode(),
            (editButton = new ActionButton("edit", b -> editSelectedEngine())).prefWidth(BUTTON_WIDTH).getNode(),
            (deleteButton = new ActionButton("delete", b -> deleteEngine())).prefWidth(BUTTON_WIDTH).getNode(),
            (restoreButton = new ActionButton("restore default", b -> restoreDefaults())).prefWidth(BUTTON_WIDTH).getNode(),
            new HelpButton("/wbSetting").getButton())
          .spacing(5)
          .build());    
  }
  
  public Pane getPane() { return root.getPane(); }

  public void setEngines(List<SearchEngine> engines, int selection) {
    // Rows are copies, so editing the table never changes the SearchEngine objects in the list
    // passed in.
    this.engines.setAll(engines.stream().map(e->new EngineRow(e)).collect(Collectors.toList()));
    // The selection and button state are applied on a later JavaFX pulse, not during this call.
    Platform.runLater(()->{
      this.selection.select(selection);
      updateButtons();
    });
  }
  
  public List<SearchEngine> getEngines() {
    // Row encodings are never null here, because rows take getEncoding, which returns an empty
    // string for null; the three-argument constructor trims its encoding.
    return engines.stream().map(r->new SearchEngine(r.nameProperty.get(), r.urlProperty.get(), r.encodingProperty.get()))
        .collect(Collectors.toList());
  }
  
  public int getSelection() { return selection.getSelectedIndex(); }
  
  private void updateButtons() {
    // A selected index of -1 means no row is selected.
    boolean selecting = selection.getSelectedIndex()>=0;
    newButton.setEnabled(true);
    editButton.setEnabled(selecting);
    deleteButton.setEnabled(selecting);
    restoreButton.setEnabled(true);
  }
  
  /**
   * Holds JavaFX string properties that the table columns display; updateFrom changes them in
   * place, so the table shows the edit without replacing the row.
   */
  public static class EngineRow {    
    StringProperty nameProperty = new SimpleStringProperty();
    StringProperty urlProperty = new SimpleStringProperty();
    StringProperty encodingProperty = new SimpleStringProperty();
    
    public EngineRow(SearchEngine engine) {
      this(engine.name, engine.url, engine.getEncoding());      
    }
    
    public EngineRow(String name, String url, String encoding) {      
      nameProperty.set(name);
      urlProperty.set(url);      
      encodingProperty.set(encoding);
    }    
    
    public SearchEngine toEngine() {
      return new SearchEngine(nameProperty.get(), urlProperty.get(), encodingProperty.get());
    }
    
    public void updateFrom(SearchEngine engine) {      
      nameProperty.set(engine.name);
      urlProperty.set(engine.url);
      encodingProperty.set(engine.getEncoding());      
    }
  }
  
  /**
   * Used only from button handlers, which run after injection has filled this field.
   */
  @Inject private EngineSettingPane engineEditor;
  private void addEngine() {
    SearchEngine newEngine = engineEditor.editEngine(getPane(), null);
    // Null means the dialog was cancelled, or the name or URL was blank.
    if (newEngine == null) return;
    engines.add(new EngineRow(newEngine));
  }
  
  private void editSelectedEngine() {
    int index = selection.getSelectedIndex();
    if (index < 0) return;
    EngineRow row = engines.get(index);
    SearchEngine edited = engineEditor.editEngine(getPane(), row.toEngine());
    if (edited == null) return;
    // Updating in place keeps the row's position and the current selection.
    row.updateFrom(edited);
  }
    
  private void deleteEngine() {
    int index = selection.getSelectedIndex();
    if (index < 0) return;
    // Deleting every row leaves an empty list, which WebSearchSettingPane refuses when the dialog
    // is saved.
    engines.remove(index);
  }
  
  private void restoreDefaults() {
    // declined is true when the user does not confirm, and then nothing changes.
    if (Dialogs.declined(root.getPane(), "Restore to default setting."+"\n"+
        "デフォルトの設定に戻します")) return;
    // Each default becomes a new row, so later edits change rows and leave DEFAULT_ENGINES
    // untouched.
    engines.setAll(Arrays.stream(SearchSetting.DEFAULT_ENGINES).map(e->new EngineRow(e)).collect(Collectors.toList()));
    // Buttons are refreshed because replacing all rows may leave nothing selected.
    updateButtons();
  }
  
  private static final int BUTTON_WIDTH = 100;
  
}
