/*
 * Persisted integer setting with a default of 30, plus a singleton Serializer subclass bound to
 * this class for loading and saving it.
 */
package com.cm55.ve.control;

import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Serializer;
import com.google.inject.Singleton;

@Serialized(version=-7131914510990748115L)
public class IntSetting {

  public int value = 30;
  
  public IntSetting() {}
  public IntSetting(int value) { this.value = value; }

  @Singleton
  public static class IntSettingProvider extends Serializer<IntSetting> {
    public IntSettingProvider() {
      super(IntSetting.class);
    }
  }
  
 
}
