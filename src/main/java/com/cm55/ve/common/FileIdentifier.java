/*
 * Builds a string from the hash of the file's absolute path, its length and its modification time,
 * each in hex and joined by dashes, so a change to any of them changes the identifier.
 */
package com.cm55.ve.common;

import com.google.inject.Singleton;

import java.io.File;

/**
 * メディアファイルの識別子。ファイルが変われば変わる、ファイル名に使える文字列。
 */
public class FileIdentifier {

  private final String id;

  private FileIdentifier(String id) {
    this.id = id;
  }

  @Override
  public String toString() {
    return id;
  }

  @Singleton
  public static class Factory {
    /** Null when the file does not exist. */
    public FileIdentifier create(File file) {
      // Also null for a directory or a null file.
      if (file == null || !file.isFile()) return null;
      String path = file.getAbsolutePath();
      return new FileIdentifier(Integer.toHexString(path.hashCode()) + "-"
          + Long.toHexString(file.length()) + "-" + Long.toHexString(file.lastModified()));
    }
  }
}
