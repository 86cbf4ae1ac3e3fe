/*
 * Modal dialog listing the system font families for the user to pick one. The constructor builds
 * the list, table, buttons and stage once. selectFont preselects the given family, blocks in
 * showAndWait until OK or Cancel closes the stage, and then returns the name that confirm stored,
 * or null.
 */
package com.cm55.ve.cache;

import com.cm55.fx.ActionButton;
import com.cm55.fx.Dialogs;
import com.cm55.fx.Layout;
import com.cm55.fx.ListTable;
import com.cm55.fx.SelectionModel;

import java.util.Map;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class FontChooser {

  private ListTable<FontItem> fontTable = new ListTable<>();
  private SelectionModel<FontItem> selection = fontTable.getSelection();
  private ObservableList<FontItem> items = fontTable.getItems();
  
  private Stage stage;
  private ActionButton okButton;
  
  private String selectedFont;
  
  public FontChooser(Node node) {
    
    // Families are keyed by their lowercase name, so the list sorts case-insensitively; two
    // families that differ only in case would make toMap throw IllegalStateException.
    items.setAll(
      Font.getFamilies().stream().
        collect(Collectors.toMap(name->name.toLowerCase(), name->name)).
        entrySet().stream().sorted(Map.Entry.comparingByKey()).
        map(e->new FontItem(e.getValue())).
        collect(Collectors.toList())
    );

    fontTable.addColumn(row->row.name);
    
    Layout pane = new Layout(null,
      fontTable.getNode(),
      new HBox(
        (okButton=new ActionButton("OK", ev->confirm())).getNode(),
        new ActionButton("Cancel", ev->cancel()).getNode()
      )
    );
    Scene scene = new Scene(pane.getPane());
    stage = new Stage();
    stage.setScene(scene);
    // The owner is taken from the node's window, so the node must already be inside a scene shown
    // in a window when the chooser is built.
    stage.initOwner(node.getScene().getWindow());
    stage.initModality(Modality.APPLICATION_MODAL);
  }
  
  private void confirm() {
    int index = selection.getSelectedIndex();
    // Pressing OK with no row selected keeps the dialog open and only shows a message.
    if (index < 0) {
      Dialogs.showMessage(okButton.getNode(), "Nothing selected");
      return;
    }
    selectedFont = items.get(index).name;
    stage.close();
  }
  
  private void cancel() {
    selectedFont = null;
    stage.close();
  }
  
  public String selectFont(String defaultFontName) {
    // The lookup relies on FontItem.equals comparing names; an unknown name leaves whatever
    // selection the table already had.
    int index = items.indexOf(new FontItem(defaultFontName));
    if (index >= 0) {
      fontTable.scrollTo(index);
      selection.select(index);
    }
    // Closing the window without OK gives null, as Cancel does.
    selectedFont = null;
    stage.showAndWait();
    return selectedFont;
  }
  
  public void attachTo(Stage stage) throws Exception {
    
  }
  
  public static class FontItem {
    public String name;
    public String getName() { return name; }
    public FontItem(String fontName) {
      this.name = fontName;
    }
    @Override
    public boolean equals(Object o) {
      try {
        // Comparing with null, with a non-FontItem or against a null name throws, and the
        // exception is reported as not equal.
        return name.equals(((FontItem)o).name);
      } catch (Exception ex) {
        return false;
      }
    }
  }

 
}
