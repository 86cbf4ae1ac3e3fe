/*
 * Editable table with one row per key name from KeyNames.NAMES, each row holding a choice of
 * FunctionKey. createContent builds the table and must run before applySettings, which copies the
 * given KeyMap into a working map and fills the rows from it. Edits stay in the row properties
 * until collectSettings binds each row's selection into the working map and returns that map.
 * Restore Default replaces the working map with a new KeyMap after confirmation.
 */
package com.cm55.ve.editor;

import com.cm55.fx.ActionButton;
import com.cm55.fx.ChoiceItems;
import com.cm55.fx.Dialogs;
import com.cm55.fx.ItemList;
import com.cm55.fx.Layout;
import com.cm55.fx.BorderRow;
import com.cm55.fx.TableView;
import com.cm55.ve.control.KeyNames;
import com.cm55.ve.subslot.FunctionKey;
import com.cm55.ve.subslot.KeyMap;
import com.google.inject.Singleton;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

/**
 * ホットキーの設定を行う
 */
@Singleton
public class FunctionKeyTable {

  /** テーブル */
  private TableView<KeyRow> table;

  /**
   * Live item list of the table, taken in createContent; rows added or cleared here show up in the
   * table.
   */
  private ItemList<KeyRow> rowItems;

  /**
   * Working copy of the key map; populateRows reads it and collectSettings fills and returns it.
   */
  private KeyMap setting;
  
  /** パネルを生成する */
  public Node createContent() {
    
    // ......................................................
    // テーブルのレイアウト
    final ChoiceItems<FunctionKey> selections 
      = new ChoiceItems<FunctionKey>(
          f->f.label, 
          f->f.number, 
          null, 
          FunctionKey.ALL
        );

      table = new TableView<>();
      table.addColumns(
        
        new TableView.TextColumn<KeyRow>("func key", t->TableView.NameFormatter.format(t.getName())),
        
        new TableView.ChoiceColumn<KeyRow,FunctionKey>("function", t->t.selection, selections)
          .setWidth(200)
      );
      
      rowItems = table.getItems();
      
      table.getNode().setMinHeight(400);

      // ......................................................
      // ボタン関連
      
      // デフォルトに戻す 
      final Node defaultButton = new ActionButton("Restore Default", event->restoreDefaults()).getNode();
      
      // ......................................................
      // 配置
      Layout layout = new Layout(
        null, 
        table.getNode(), 
        new BorderRow(null,null,defaultButton).getPane()
        );
      return layout.getPane();
  }
    
  public void applySettings(KeyMap keyMap) {
    // Copying leaves the caller's map unchanged until collectSettings hands back the edited copy.
    setting = keyMap.copy();
    populateRows();
  }
    
  /**
   * デフォルトに戻す
   */
  private void restoreDefaults() {
    
    // Nothing changes when the user declines the confirmation.
    if (Dialogs.declined(table.getNode(), 
      "Restore Default\nデフォルトに戻します")) { return; }

    // 初期設定に戻す
    setting = new KeyMap();
    // The rows are rebuilt from the new map so the table shows it at once; the caller's key map
    // only changes after collectSettings.
    populateRows();
  }
  
  private void populateRows() {
    // キー項目を追加
    rowItems.clear();
    // Clearing first keeps exactly one row per key name, however often the rows are rebuilt.
    for (String keyName: KeyNames.NAMES) {
      rowItems.add(new KeyRow(keyName, setting.functionFor(keyName)));
    }
  }
  
  public KeyMap collectSettings() {
    // Returns the working map itself, not a copy; a later applySettings or restoreDefaults assigns
    // a new map instead of changing the returned one.
    rowItems.forEach(row->setting.bind(row.name, row.selection.get()));
    return setting;
  }
  
  /**
   * キーと実行コマンドのテキスト
   */
  public static class KeyRow {
    /**
     * Row model: the name is fixed at construction and selection is the property handed to the
     * function column.
     */
    String name;
    public String getName() { return name; }
    public SimpleObjectProperty<FunctionKey> selection = new SimpleObjectProperty<>();
    public KeyRow(String name, FunctionKey function) {
      this.name = name;
      this.selection.set(function);
    }
  }
}
