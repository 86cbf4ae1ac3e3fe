/*
 * The main-window panel: a combo box of search engines, a "set" button and a label showing queued
 * requests. Factory takes an instance from Guice and then calls init, which loads the saved
 * setting, fills the combo box and hands the setting to the SearchRunner from the environment.
 * Choosing an engine updates the setting and re-runs the search. The "set" button opens
 * WebSearchSettingPane, and a confirmed result is saved and applied.
 */
package com.cm55.ve.search2;

import com.cm55.fx.ActionButton;
import com.cm55.fx.BorderRow;
import com.cm55.fx.ComboBuilder;
import com.cm55.fx.Layout;
import com.cm55.fx.SelectionModel;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.search2.SearchSetting.SearchEngine;
import com.cm55.ve.search2.SearchSetting.SearchSettingStore;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

public class SearchSettingPanel {


  private AppEnvironment environment;
  
  private ComboBuilder<SearchEngine> engineChooser;
  private ObservableList<SearchEngine> engineItems;
  private SelectionModel<SearchEngine> selectionModel;
  @Inject private SearchSettingStore store;
  private SearchSetting setting; 
  private Label statusLabel;
  @Inject private BrowserController browserController;  
  @Inject private WebSearchSettingPane settingDialog;
  private Layout pane;
  
  private SearchRunner runner;
  
  @Singleton
  public static class Factory {
    /**
     * A Provider is used so the panel's injected fields are filled before init runs.
     */
    @Inject private Provider<SearchSettingPanel> panelProvider;
    
    public SearchSettingPanel create(AppEnvironment environ) {
      SearchSettingPanel panel = panelProvider.get();
      panel.init(environ);
      return panel;
    }
    
  }
  
  private void init(AppEnvironment environ) {    
    environment = environ;
    
    runner = environ.getByType(SearchRunner.class);
    
    /*
     * 設定はまず読み込んでおかなければならない
     */
    setting = store.load();
    
    /*
     * 選択カレント名を表示するところ
     */
    engineChooser = new ComboBuilder<SearchEngine>()
        .withLabel(e->e.name);
    
    /* カレントは保存されている設定を反映
     */
    engineItems = engineChooser.getItems();
    engineItems.setAll(setting.engines);
    selectionModel = engineChooser.getSelectionModel();
    // The clamped index is used, so a stale stored selection still selects a valid engine.
    selectionModel.select(setting.getEngineSelection());
    
    /* 選択されたら、その設定を反映
     */
    selectionModel.addSelectionListener((index)->{
      // -1 means nothing is selected; it is ignored so the setting keeps its last engine.
      if (index<0) return;
      setting.setEngineSelection(index);
      // The new selection is only held in memory; the store is written only in changeSetting.
      runner.setSetting(setting);
    });
    
    /*
     * 設定ボタンが押されたら、設定画面を表示する
     */
    ActionButton setButton = new ActionButton("set", b -> changeSetting());
    
    pane = new Layout(null,
        engineChooser.getNode(), 
        new BorderRow(setButton.getNode(), (statusLabel=new Label("")), null).getPane());
    
    /*
     * URL要求件数を示す
     */
    browserController.addPageListener(count->{
      // An empty queue clears the label; a count of 2 shows "2 requests".
      if (count == 0) {
        statusLabel.setText("");
        return;
      }
      statusLabel.setText(""+count+" requests");
    });

    // The parent node is set before setSetting, so any browser warning raised from a search has an
    // owner.
    runner.setParentNode(engineChooser.getNode());
    runner.setSetting(setting);
    
  }

  public void setHeightRange(double min, double pref) {
    pane.getPane().setMinHeight(min);
    pane.getPane().setPrefHeight(pref);
  }
  
  public Pane getPane() { return pane.getPane(); }
 
  /*
   * 設定ダイアログを開き、変更された設定を保存して反映する。
   */
  private void changeSetting() {
    // Null means the dialog was cancelled or refused, and the current setting stays in use.
    SearchSetting newSetting = settingDialog.editSetting(engineChooser.getNode(), setting);
    if (newSetting == null) return;
    
    setting = newSetting;
    // Saved before the combo box and runner are updated, so the stored setting matches what is
    // shown.
    store.save(setting);
    engineItems.setAll(setting.engines);
    selectionModel.select(setting.getEngineSelection());    
    runner.setSetting(setting);
  }
  

}
