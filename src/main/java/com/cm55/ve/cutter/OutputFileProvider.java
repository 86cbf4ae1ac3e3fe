/*
 * Callback that gives the cutter a destination file for each segment it writes.
 */
package com.cm55.ve.cutter;

import java.io.File;

public interface OutputFileProvider {
  
  File getFile();
}
