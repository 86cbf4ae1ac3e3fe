/*
 * A dialog page that combines EngineListPanel and BrowserSelector for editing a whole
 * SearchSetting. The base class calls loadSettings, which fills both panels from the given
 * setting, and saveSettings, which builds a new SearchSetting from them, or null when the engine
 * list is empty. As a singleton, the same two panels are reused each time the dialog opens.
 */
package com.cm55.ve.search2;

import com.cm55.fx.Dialogs;
import com.cm55.fx.Layout;
import com.cm55.fx.TitledPane;
import com.cm55.ve.page.SettingsPageBase;
import com.cm55.ve.search2.SearchSetting.SearchEngine;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

@Singleton
public class WebSearchSettingPane extends SettingsPageBase<Object, Object> {

  @Inject private EngineListPanel engineList;
  @Inject private BrowserSelector browserSelector;

  @Override
  protected String getTitle() {
    return "Web Search Setting";
  }
  
  protected Pane buildPane() {
    return new Layout(null,
        
        new TitledPane("search engine/dictionary", engineList.getPane()),
        new TitledPane("browser selection", browserSelector.getBrowserRegion())
        ).getPane();
        
  }
  
  public SearchSetting editSetting(Node node, SearchSetting input) {
    return (SearchSetting) super.process(node, input);
  }
  
  protected void setSetting(SearchSetting setting) {
    // The clamped getters keep the table and the selector inside their valid ranges.
    engineList.setEngines(setting.engines, setting.getEngineSelection());
    browserSelector.setBrowserIndex(setting.getBrowserSelection());
  }
  
  protected SearchSetting getSetting() {
    List<SearchEngine> engines = engineList.getEngines();
    // An empty engine list is refused, because SearchRunner needs an engine to build a URL.
    if (engines.size() == 0) {
      Dialogs.showWarning(null, "No engines/directionaries not allowd"+"\n"+
          "検索エンジン・辞書指定がありません。");
      return null;
    }    
    // A fresh object leaves the caller's setting unchanged until it adopts the result.
    SearchSetting setting = new SearchSetting();
    setting.engines = engines;
    // This may be -1 when no row is selected; getEngineSelection later clamps it to 0.
    setting.setEngineSelection(engineList.getSelection());
    setting.setBrowserSelection(browserSelector.getBrowserIndex());
    return setting;
  }

  @Override
  public Object process(Node node, Object o) {
    return editSetting(node, (SearchSetting)o);
  }

  @Override
  protected Object saveSettings() {
    return getSetting();
  }

  @Override
  protected void loadSettings(Object o) {
    setSetting((SearchSetting)o);
  }

  @Override
  protected Node createNode() {
   return buildPane();
  }
}
