/*
 * Finds the slot shown at an absolute time across a list of SubFiles. The last file and slot found
 * are cached and reused while the time stays inside that slot. Otherwise TimeSearch finds the
 * file, the time is made relative by subtracting its offset, and TimeSearch then finds the slot.
 * Any change to the list clears the cache.
 */
package com.cm55.ve.search;

import com.cm55.fx.ItemList;

/**
 * 指定時刻の字幕スロットを探すクラス
 *
 */
public class SubtitleLocator {

  private ItemList<SubFile> subFiles;

  private TimeSearch finder = new TimeSearch();
  
  public SubtitleLocator(ItemList<SubFile> subFiles) {
    if (subFiles == null) throw new NullPointerException();
    this.subFiles = subFiles;
    subFiles.addChangeListener(handler -> {
      currentFile = null;
      currentSlot = null;
    });
  }
  
  private SubFile currentFile;
  private TextSlot currentSlot;

  public TextSlot getSlotAt(long millis) {
    TextSlot cached = findCachedSlot(millis);
    if (cached != null) return cached;
    
    currentFile = finder.findItem(subFiles, millis);
    if (currentFile == null) return null;
    // Slot spans are relative to their file, so a time of 12000 in a file at offset 10000 is
    // looked up as 2000.
    millis -= currentFile.getOffset();   
    currentSlot = finder.findItem(currentFile.getSubSlots(), millis);
    return currentSlot;
  }
  
  private TextSlot findCachedSlot(long millis) {
    if (currentFile == null || currentSlot == null) return null;
    // Compares in absolute time by adding the file offset. A miss clears both cached fields so no
    // stale pair is kept.
    if (currentFile.getOffset() + currentSlot.getTimeSpan().getStart() <= millis &&
      millis < currentFile.getOffset() + currentSlot.getTimeSpan().getEnd()) {
      return currentSlot;
    }
    currentFile = null;
    currentSlot = null;
    return null;
  }
  
}
