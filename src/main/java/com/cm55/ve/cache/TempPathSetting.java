/*
 * Serialized holder of one file location, starting empty, exposed through PathHolder and read or
 * written by its singleton loader.
 */
package com.cm55.ve.cache;

import com.google.inject.Singleton;

@Serialized(version=-8627118358534230543l)
public class TempPathSetting implements PathHolder {

  public FileLocation path = new FileLocation();
  
  @Override
  public FileLocation getPath() {
    return path;
  }
  
  @Singleton
  public static class TempPathSettingLoader extends Serializer<TempPathSetting> {
    public TempPathSettingLoader() {
      super(TempPathSetting.class);
    }
  }
}
