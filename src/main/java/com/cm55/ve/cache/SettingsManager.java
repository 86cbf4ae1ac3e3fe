/*
 * Caches the editor settings, a subtitle editor font size defaulting to 18. The first getSettings
 * call loads them, and saveSettings replaces the cache and writes through the nested singleton
 * serializer.
 */
package com.cm55.ve.cache;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class SettingsManager {

  @Inject
  private EditorSettings.EditorSettingsSerializer loader;
  
  private EditorSettings cached;
  
  @Serialized(version=5205257415806101696l)
  public static class EditorSettings {
    public int editFontSize = 18;
    @Singleton
    public static class EditorSettingsSerializer extends Serializer<EditorSettings> {
      public EditorSettingsSerializer() { super(EditorSettings.class); }
    }  
  }
    
  public EditorSettings getSettings() {
    if (cached == null) {
      cached = loader.load();
    }
    return cached;
  }
  
  public void saveSettings(EditorSettings setting) {
    assert setting != null;
    getSettings();
    cached = setting;
    loader.save(setting);
  }
  
}
