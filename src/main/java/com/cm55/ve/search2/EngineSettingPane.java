/*
 * A dialog page that edits one search engine's name, URL and encoding through SettingsPageBase.
 * process and editEngine hand the input to the base class. Through the loadSettings and
 * saveSettings hooks, the base fills the fields from the input and reads a new SearchEngine back
 * from them.
 */
package com.cm55.ve.search2;

import com.cm55.fx.GridForm;
import com.cm55.fx.Layout;
import com.cm55.ve.page.SettingsPageBase;
import com.cm55.ve.search2.SearchSetting.SearchEngine;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;

public class EngineSettingPane extends SettingsPageBase<Object, Object> {

  private TextField nameField;
  private  TextField urlField;
  private TextField encodingField;

  @Override
  protected String getTitle() {
    return "Engine Setting";
  }
  
  protected Pane buildForm() {
    GridForm grid = new GridForm()
      .addRow("name", nameField = new TextField())
      .addRow("url", urlField = new TextField())
      .addRow("encoding", encodingField = new TextField())
      ;
    urlField.setPrefWidth(260);
    Layout pane = new Layout(null, grid.getNode(),
        new Label("Specifying encoding is very rare nowadays (default UTF-8)"));
    return pane.getPane();
  }
  
  /**
   * A typed wrapper over SettingsPageBase.process. A null input opens an empty form for a new engine.
   */
  public SearchEngine editEngine(Node node, SearchEngine input) {
    return (SearchEngine) super.process(node, input);
  }
  
  protected void setEngine(SearchEngine input) {
    // Clearing every field stops a reused form from showing the previous engine when a new one is
    // added.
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
  
  protected SearchEngine getEngine() {
    // Input is trimmed first, so a name of only spaces counts as empty.
    String name = nameField.getText().trim();
    String url = urlField.getText().trim();
    String encoding = encodingField.getText().trim();
    // Without a name or URL the result is null, which the engine list treats like a cancel.
    if (name.length() == 0 || url.length() == 0) return null;
    return new SearchEngine(name, url, encoding);
  }

  @Override
  public Object process(Node node, Object o) {
    return editEngine(node, (SearchEngine)o);
  }

  @Override
  protected Object saveSettings() {
    return getEngine();
  }

  @Override
  protected void loadSettings(Object o) {
    setEngine((SearchEngine)o);
  }

  @Override
  protected Node createNode() {
    return buildForm();
  }
}
