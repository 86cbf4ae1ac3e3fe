/*
 * Keeps the cache directory setting and manages the files inside that directory. The setting is
 * loaded from the injected provider on first access and then kept in one field. setSetting
 * replaces the setting, saves it through the provider and then trims the cache. trimCache deletes
 * the oldest waveform files until their total size fits the configured limit.
 */
package com.cm55.ve.cache;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Random;

/**
 * ワークディレクトリを管理。
 */
@Singleton
public class CacheManager {

  public static final String WAVEFORM_PREFIX = "waveform-";
  public static final String TEMP_SUFFIX = ".tmp";
  
  private CacheSetting setting;
  
  private Random random = new Random();
  
  @Inject
  private CacheSetting.CacheSettingProvider settingProvider;
  
  /**
   * ワークディレクトリを得る。
   * すなわちキャッシュディレクトリであり、一時的なファイル置き場。
   * @return ワークディレクトリ
   */
  public File getCacheDir() {
    return getSetting().getDirectory();
  }
  
  public File getDefaultDir() {
    return new File(System.getProperty("java.io.tmpdir"), "subsupport");
  }
  
  /**
   * Only builds a path with a random hex name; no file is created on disk. The "subsupport-"
   * prefix does not match WAVEFORM_PREFIX, so trimCache neither counts nor deletes these files.
   */
  public File createTempFile() {
    return new File(getCacheDir(), "subsupport-" + Long.toHexString(random.nextLong()) + ".tmp");
  }

  /**
   * Loads from the provider only on the first call. Later calls return the same object, so edits
   * made to it are seen by every caller.
   */
  public CacheSetting getSetting() {
    if (setting == null) {
      setting = settingProvider.load();
    }
    return setting;
  }

  public void setSetting(CacheSetting p) {
    getSetting();
    setting = p;
    settingProvider.save(setting);
    trimCache();
  }
  
  public String describe() {
    StringBuilder sb = new StringBuilder();
    sb.append("Directory: " + getSetting().getDirectory().getAbsolutePath() + "\n");
    sb.append("Max amount of waveform cache (M bytes): " + setting.getMaxWaveformSize() + "\n");
    return sb.toString();
  }
  
  /**
   * Counts only files named "waveform-….tmp". The limit is in decimal megabytes, so a setting of
   * 30 gives 30 × 1000 × 1000 = 30,000,000 bytes. Files are deleted oldest first and each length
   * is subtracted, stopping once the total is at or below the limit.
   */
  public void trimCache() {
    File baseDir = getCacheDir();
    File[] files = baseDir.listFiles(new FileFilter() {
      @Override public boolean accept(File file) {
        String name = file.getName();
        return name.startsWith(WAVEFORM_PREFIX) && name.endsWith(TEMP_SUFFIX);
      }
    });
    
    long total = Arrays.stream(files).mapToLong(file -> file.length()).sum();
    long limit = ((long)getSetting().getMaxWaveformSize()) * 1000L * 1000L;
    if (total <= limit) return;
    
    // 更新日時の古い順でソート
    Arrays.sort(files, (o1, o2) -> (int)Math.signum(o1.lastModified() - o2.lastModified()));
    for (File file: files) {
      long size = file.length();
      file.delete();
      total -= size;
      if (total <= limit) break;
    }
  }
    
}
