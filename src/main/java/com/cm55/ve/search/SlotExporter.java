/*
 * Contract for writing a SubFile out to a File, letting IOException propagate.
 */
package com.cm55.ve.search;

import java.io.File;
import java.io.IOException;

public interface SlotExporter {
  public void export(SubFile subFile, File file) throws IOException;
}
