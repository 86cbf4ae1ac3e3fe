/*
 * Serializable absolute path; setFile clears it for null or missing files, and getFile returns
 * null once the stored file no longer exists.
 */
package com.cm55.ve.cache;

import java.io.File;
import java.util.Optional;

@Serialized(version=-4069057649147625984l)
public class FileLocation {

  private String path;
  
  public FileLocation() {
  }
  
  public FileLocation(File file) {
    setFile(file);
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
    if (!file.exists()) return null;
    return file;
  }

  public Optional<String> getPathOptional(){
	  return Optional.ofNullable(path);
  }
}
