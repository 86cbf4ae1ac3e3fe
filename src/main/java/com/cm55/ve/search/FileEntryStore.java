package com.cm55.ve.search;

import java.util.List;

/**
 * Stores file entries that each have a name and a path.
 */
public interface FileEntryStore {
  List<FileEntry> loadEntries(String[] filter);
  void saveEntry(FileEntry entry);
  public static interface FileEntry {
    String getName(); String getPath();
  }
}
