/*
 * Persisted output settings for concatenated movies, holding only the last destination folder,
 * stored through OutputSettingsStore.
 */
package com.cm55.ve.movie.concat;

import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Serializer;
import com.google.inject.Singleton;

/** 出力方法に関する設定 */
@Serialized(version=-6962609689760516914L)
public class OutputSettings {

  /** 出力ディレクトリ */
  public String directory;
  
  @Singleton
  public static class OutputSettingsStore extends Serializer<OutputSettings> {
    public OutputSettingsStore() {
      super(OutputSettings.class);
    }
  }
}
