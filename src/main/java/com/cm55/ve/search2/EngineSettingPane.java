package com.cm55.ve.search2;

import com.cm55.fx.GridBuilder;
import com.cm55.fx.Layout;
import com.cm55.ve.pane.SettingPane;
import com.cm55.ve.search2.SearchSetting.SearchEngine;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;

public class EngineSettingPane extends SettingPane {

  private TextField nameField;
  private  TextField urlField;
  private TextField encodingField;

  @Override
  protected String title() {
    return "Engine Setting";
  }
  
  protected Pane buildForm() {
    GridBuilder grid = new GridBuilder()
      .add("name", nameField = new TextField())
      .add("url", urlField = new TextField())
      .add("encoding", encodingField = new TextField())
      ;
    urlField.setPrefWidth(260);
    Layout pane = new Layout(null, grid.build(),
        new Label("Specifying encoding is very rare nowadays (default UTF-8)"));
    return pane.getPane();
  }
  
  /**
   * A typed wrapper over SettingPane.editValue. A null input opens an empty form for a new engine.
   */
  public SearchEngine editEngine(Node node, SearchEngine input) {
    return (SearchEngine) super.editValue(node, input);
  }
  
  /**
   * A null input clears every field so a new engine starts from blank.
   */
  protected void setEngine(SearchEngine input) {
    if (input == null) {
      nameField.setText("");
      urlField.setText("");
      encodingField.setText("");
      return;
    }
    nameField.setText(input.name);
    urlField.setText(input.url);
    encodingField.setText(input.getEncoding());
  }
  
  /**
   * All fields are trimmed. A blank name or url yields null, meaning no usable engine, while a
   * blank encoding is allowed.
   */
  protected SearchEngine getEngine() {
    String name = nameField.getText().trim();
    String url = urlField.getText().trim();
    String encoding = encodingField.getText().trim();
    if (name.length() == 0 || url.length() == 0) return null;
    return new SearchEngine(name, url, encoding);
  }

  @Override
  public Object editValue(Node node, Object o) {
    return editEngine(node, (SearchEngine)o);
  }

  @Override
  protected Object getValue() {
    return getEngine();
  }

  @Override
  protected void setValue(Object o) {
    setEngine((SearchEngine)o);
  }

  @Override
  protected Node buildNode() {
    return buildForm();
  }
}
