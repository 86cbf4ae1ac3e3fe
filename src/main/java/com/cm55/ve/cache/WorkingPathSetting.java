/*
 * Serialized holder of one file location, starting empty, exposed through PathHolder and read or
 * written by its own singleton loader.
 */
package com.cm55.ve.cache;

import com.google.inject.Singleton;

@Serialized(version=-7371023491616848212l)
public class WorkingPathSetting implements PathHolder {

  public FileLocation path = new FileLocation();
  
  @Override
  public FileLocation getPath() {
    return path;
  }
 
  @Singleton
  public static class WorkingPathSettingLoader extends Serializer<WorkingPathSetting> {
    public WorkingPathSettingLoader() {
      super(WorkingPathSetting.class);
    }
  }
  
  
}
