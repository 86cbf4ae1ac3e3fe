/*
 * Stores byte arrays as files in a folder under the user's home directory, one file per long key,
 * named by the key in hex.
 */
package com.cm55.ve.cache;

import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * アプリケーションフォルダ。キーごとに一つのファイルを保持する。
 */
@Singleton
public class AppFolder {

  public File getFolder() {
    File folder = new File(System.getProperty("user.home"), AppConstants.APP_DIR_NAME);
    // The folder is created on every call if it is missing; the result of mkdirs is not checked.
    folder.mkdirs();
    return folder;
  }

  /** Returns null when nothing is stored under the key. */
  public byte[] read(long key) {
    File file = fileOf(key);
    if (!file.exists()) return null;
    try {
      return Files.readAllBytes(file.toPath());
    } catch (IOException ex) {
      // A read failure also gives null, which cannot be told apart from a missing entry.
      return null;
    }
  }

  /** Null data deletes the stored file. */
  public void write(long key, byte[] data) {
    File file = fileOf(key);
    try {
      if (data == null) Files.deleteIfExists(file.toPath());
      else Files.write(file.toPath(), data);
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

  private File fileOf(long key) {
    // Key 255 is stored as "ff", and a negative key gives 16 hex digits.
    return new File(getFolder(), Long.toHexString(key));
  }
}
