/*
 * Lets PathChooser read and update the file location held by any serialized setting.
 */
package com.cm55.ve.cache;

public interface PathHolder {

  FileLocation getPath();
  
}
