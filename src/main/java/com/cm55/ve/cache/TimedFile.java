/*
 * Pairs a file location with a long time; setFile keeps the path only for an existing file, and
 * getFile returns null once that file disappears.
 */
package com.cm55.ve.cache;

import java.io.File;

@Serialized
public class TimedFile {

  private FileLocation file = new FileLocation();

  public long time;

  public void setFile(File file) {
    this.file.setFile(file);
  }

  public File getFile() {
    return file.getFile();
  }

  public void setTime(long time) {
    this.time = time;
  }

  public long getTime() {
    return time;
  }

}
