/*
 * Hands out paths in the cache directory through CacheManager. Files from createFile are
 * remembered in a list so deleteCreatedFiles can remove them all. Waveform paths are derived from
 * a FileIdentifier of the video file and are left to the size-based trimming in CacheManager.
 */
package com.cm55.ve.cache;

import com.cm55.ve.common.FileIdentifier;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 波形ファイルなどを保存するワークスペースであるキャッシュ・ディレクトリを管理。
 */
public class WaveformFileFactory {

  @Inject
  private CacheManager cacheManager;

  /**
   * Paths returned by createFile; deleteCreatedFiles clears the list.
   */
  private List<File> createdFiles = new ArrayList<>();
  
  /**
   * キャッシュ・ディレクトリを返す。
   */
  public File getCacheDir() { return cacheManager.getCacheDir(); }

  /**
   * 一時ファイルを作成する。
   */
  public File createFile() {
    File file = cacheManager.createTempFile();
    createdFiles.add(file);
    return file;
  }
  
  /**
   * 一時ファイルを得る。
   */
  public File getFile(String name) {
    File file = new File(cacheManager.getCacheDir(), name);
    return file;
  }
  
  /**
   * 全ての作成した一時ファイルを削除する。
   */
  public void deleteCreatedFiles() {
    for (File file: createdFiles) {
      file.delete();
    }
    // A fresh list means later createFile calls start a new batch.
    createdFiles = new ArrayList<>();
  }
  
  @Inject
  private FileIdentifier.Factory identifierFactory;
  
  /**
   * mp4ファイルに対応する波形ファイルを得る。
   */
  public File getWaveformFile(File mp4File) {
    FileIdentifier fileIdent = identifierFactory.create(mp4File);
    if (fileIdent == null) return null;
    String filename = CacheManager.WAVEFORM_PREFIX +  fileIdent + ".tmp";
    File file = new File(getCacheDir(), filename);
    return file;
  }

  /**
   * キャッシュ・ワークスペースの容量をチェックし、必要に応じて古いファイルを削除する。
   */
  public void cleanup() {
    cacheManager.trimCache();
  }
  
  public static void main(String[] args) {
    Random r = new Random();
    System.out.println(""+ Long.toHexString(r.nextLong()));
  }
  
}
