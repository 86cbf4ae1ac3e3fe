/*
 * Serializable holder of an absolute path; setFile keeps it only for an existing file, and getFile
 * returns it while the parent directory exists, even if the file is gone.
 */
package com.cm55.ve.cache;

import java.io.File;

@Serialized(version=1780514268237188729l)
public class CopyablePath {

  private String path;

  public CopyablePath() {
  };

  private CopyablePath(String path) {
    this.path = path;
  }

  public void setFile(File file) {
    path = null;
    if (file == null) return;
    if (!file.exists()) return;
    path = file.getAbsolutePath();
  }

  public File getFile() {
    if (path == null) return null;
    File file = new File(path);
    File parent = file.getParentFile();
    if (!(parent.exists() && parent.isDirectory())) return null;
    return file;

  }
  public CopyablePath copy() {
    return new CopyablePath(path);
  }

}
