/*
 * Holds the persistent cache settings: a directory path and a waveform size limit in megabytes,
 * saved and loaded through the nested provider. Unset values fall back to defaults when read.
 */
package com.cm55.ve.cache;

import com.google.inject.Singleton;

import java.io.File;

/**
 * 永続化されるもの。一時ファイルディレクトリとワークスペースの最大容量を含む。
 */
@Serialized(version=1767522427812986856L)
public class CacheSetting {

  private String directory;
  
  private Integer maxWaveformSize;
  
  public int getMaxWaveformSize() {
    // An unset limit reads as 30 megabytes.
    if (maxWaveformSize == null) return 30;
    return maxWaveformSize;
  }
  public void setMaxWaveformSize(int maxWaveformSize) {
    this.maxWaveformSize = maxWaveformSize;
  }
  
  /**
   * Tries the stored path first and creates it if needed. When no path is stored, or it still is
   * not a directory, the result is java.io.tmpdir/subsupport, the same path
   * CacheManager.getDefaultDir returns.
   */
  public File getDirectory() {
    if (directory != null) {
      File dir0 = new File(directory);
      dir0.mkdirs();
      if (dir0.exists() && dir0.isDirectory()) return dir0;
    }
    File dir = new File(System.getProperty("java.io.tmpdir"), "subsupport");
    dir.mkdirs();
    return dir;
  }
  
  public void setDirectory(File dir) {
    directory = dir.getAbsolutePath();
  }
  
  @Singleton
  public static class CacheSettingProvider extends Serializer<CacheSetting> {
    public CacheSettingProvider() {
      super(CacheSetting.class);
    }
  }
}
