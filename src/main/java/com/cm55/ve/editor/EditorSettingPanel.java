/*
 * Settings page with two tabs: the function key table and the initial slot duration spinner. The
 * factory takes an instance from the Guice provider, so injected fields are set before init builds
 * the tabs. loadSettings copies the live key map from the FunctionKeyHandler in the environment
 * and loads SlotSettings; saveSettings writes the edited key map back to that handler, stores the
 * spinner value into the loaded SlotSettings and persists it. save() and process() route into
 * these through the SettingsPageBase base class.
 */
package com.cm55.ve.editor;

import com.cm55.fx.ButtonBar;
import com.cm55.fx.TabbedPanel;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.subslot.FunctionKeyHandler;
import com.cm55.ve.subslot.SlotSettings;
import com.cm55.ve.page.SettingsPageBase;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.scene.Node;

public class EditorSettingPanel extends SettingsPageBase<Object, Boolean> {

  private AppEnvironment environment;
  
  /** ホットキー変更用テーブル */
  @Inject private FunctionKeyTable keyTable;
  
  @Inject private InitialSlotDurationPanel durationPanel;

  /** 編集可能コンポーネント */
  private TabbedPanel view;

  @Inject private SlotSettings.SlotSettingsFactory slotSettingsFactory;
  private SlotSettings slotSettings;

  private void init(AppEnvironment environ) {
    this.environment = environ;

    // FunctionKeyTable is a singleton, so each panel built here calls createContent on the same
    // instance and replaces its table.
    view = new TabbedPanel();
    // ファンクションキー設定
    view.addTab("Function Keys", keyTable.createContent());
    
    view.addTab("Element Setting", 
        new ButtonBar(durationPanel.getView()).build()
      );

  }
  
  @Override
  protected String getTitle() { return "Editor setting"; }

  @Override
  protected Node createNode() { return view; }

  @Override
  protected void loadSettings(final Object input) {
    // The table works on a copy of this map, so edits stay off the live handler until saveSettings
    // sets the collected map.
    keyTable.applySettings(environment.getByType(FunctionKeyHandler.class).getKeyMap());
    
    // saveSettings writes into and saves the slotSettings assigned here, so loadSettings must run
    // before saveSettings.
    durationPanel.applySettings(slotSettings = slotSettingsFactory.load());
  }

  protected Boolean saveSettings() {
    environment.getByType(FunctionKeyHandler.class).setKeyMap(keyTable.collectSettings());
    durationPanel.saveSettings(slotSettings);
    slotSettingsFactory.save(slotSettings);
    // Returns TRUE whenever none of the calls above throws.
    return Boolean.TRUE;
  }
  
  
  /**
   * 子画面処理
   */
  public Boolean handleEvent(Node node, Object event) {
    // A null node is rejected here, before it reaches the base class.
    if (node==null) throw new NullPointerException();
    return (Boolean)super.process(node, event);
  }

  /**
   * process and handleEvent forward to each other. handleEvent calls super.process, which keeps
   * them from looping.
   */
  @Override
  public Object process(Node node, Object event) {
    return handleEvent(node, event);
  }
  
  @Override
  protected Object save() {
    return saveSettings();
  }
  
  @Singleton
  public static class EditorSettingPanelFactory {
    @Inject private Provider<EditorSettingPanel> settingProvider;
    
    public  EditorSettingPanel create(AppEnvironment environ) {
      // Getting the panel from the provider lets Guice fill keyTable, durationPanel and the
      // factory before init uses them.
      EditorSettingPanel panel = settingProvider.get();
      panel.init(environ);
      return panel;
    }
  }
  
}
