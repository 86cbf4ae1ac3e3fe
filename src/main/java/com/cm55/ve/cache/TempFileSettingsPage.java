/*
 * Settings page for the cache directory and the waveform size limit. loadSettings copies the
 * current CacheSetting into a text field and a spinner, and the two buttons only change the text
 * field. saveSettings writes both values back and hands the setting to CacheManager, which saves
 * it and trims the cache. process goes through confirm to the base class process, and save goes to
 * saveSettings.
 */
package com.cm55.ve.cache;

import com.cm55.fx.ActionButton;
import com.cm55.fx.ButtonBar;
import com.cm55.fx.Dialogs;
import com.cm55.fx.DirectoryPicker;
import com.cm55.fx.BorderRow;
import com.cm55.fx.ButtonRow;
import com.cm55.fx.IntSpinner;
import com.cm55.fx.TextInput;
import com.cm55.fx.TitledPane;
import com.cm55.ve.page.SettingsPageBase;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;

import javafx.scene.Node;

/**
 * 一時ファイルのディレクトリ指定とワークスペースの容量指定を行うダイアログ。
 */
@Singleton
public class TempFileSettingsPage extends SettingsPageBase<Object,Boolean> {

  @Inject
  private CacheManager cacheManager;
  
  private TextInput directoryField;
  
  private IntSpinner sizeSpinner;
  
  /**
   * Keeps the text input and the spinner in fields so that loadSettings and saveSettings can reach
   * them. Those fields stay null until this method has run.
   */
  @Override
  protected Node createNode() {
    
    ButtonBar box = new ButtonBar(

      new TitledPane(
        "Temporary File Location",
        new BorderRow(null, 
          (directoryField = new TextInput("")).getNode(),
          new ButtonRow(
            new ActionButton("change directory", e -> {
              changeDirectory();
            }).getNode(),
            new ActionButton("restore default", e -> {
              restoreDefaultDirectory();
            }).getNode()          
        ).setSpacing(10).build()).getPane()),
        
      
      new TitledPane(
        "Total Waveform size limitation (M bytes)", 
          new BorderRow(
            null, 
            null,
            (sizeSpinner = new IntSpinner(1, 1000, 1)).getNode()
          ).getPane()        
    ));
    box.setPrefWidth(600);
    return box.build();
  }
  
  @Override
  protected String getTitle() { return "Temporary File Settings"; }

  
  /**
   * Casts the result of SettingsPageBase.process to Boolean.
   */
  public Boolean confirm(Node owner, Object p) {
    return (Boolean) super.process(owner, p);
  }
  
  @Override
  protected void loadSettings(Object p) {
    CacheSetting setting = cacheManager.getSetting();
    directoryField.setText(setting.getDirectory().getAbsolutePath());
    sizeSpinner.setValue(setting.getMaxWaveformSize());
  }
  
  /**
   * Starts the picker at the path shown in the field. A null result leaves the field unchanged.
   */
  private void changeDirectory() {
    DirectoryPicker dl = new DirectoryPicker().setInitialDirectory(new File(directoryField.getText()));
    File dir = dl.show(directoryField.getNode());
    if (dir == null) return;
    directoryField.setText(dir.getAbsolutePath());
  }
  
  /**
   * Returns without change if the user declines. Otherwise only the field changes, and nothing is
   * stored until the page is saved.
   */
  private void restoreDefaultDirectory() {
    File defaultDirectory = cacheManager.getDefaultDir();
    
    if (Dialogs.declined(
      directoryField.getNode(),
      "Restore temporary file directory default?\n\u4e00\u6642\u30d5\u30a1\u30a4\u30eb\u30fb\u30c7\u30a3\u30ec\u30af\u30c8\u30ea\u3092\u30c7\u30d5\u30a9\u30eb\u30c8\u306b\u623b\u3057\u307e\u3059"
    )
    ) return;
    
    directoryField.setText(defaultDirectory.getAbsolutePath());
   
  }

  /**
   * Changes the object CacheManager already holds, and setSetting then persists it and trims the
   * cache at once. Lowering the limit can therefore delete old waveform files right away. The
   * result is always true.
   */
  protected Boolean saveSettings() {

    CacheSetting setting = cacheManager.getSetting();
    setting.setDirectory(new File(directoryField.getText()));
    setting.setMaxWaveformSize(sizeSpinner.getValue());
    cacheManager.setSetting(setting);
    return true;
  }
  
  /**
   * Calls confirm, which calls super.process, so both entry points reach the base class dialog
   * flow.
   */
  @Override
  public Object process(Node node, Object input) {
    return confirm(node, input);
  }

  @Override
  protected Object save() {
    return saveSettings();
  }
  
}
