/*
 * Writes a SubFile in SRT form as UTF-8 with the configured line separator. Each slot becomes a
 * sequence number, a "start --> end" line, its text lines and a blank line.
 */
package com.cm55.ve.search;

import com.cm55.ve.cache.LineSeparatorSettings;
import com.cm55.ve.util.TimeFormat;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

@Singleton
public class SrtWriter implements SlotExporter {

  @Inject private LineSeparatorSettings.LineSeparatorSettingsLoader settingsLoader;
  
  @Override
  public void export(SubFile subFile, File file) throws IOException {
    
    String LINE_FEED = settingsLoader.load().separator;
    FileOutputStream fo = new FileOutputStream(file);
    OutputStreamWriter writer = new OutputStreamWriter(fo, "UTF-8");
    try {
      
      // The counter is a one-element array because the lambda cannot assign a local. Numbering
      // starts at 1 and rises by one per slot.
      int[] number = {1};
      // Slot times are relative to the file, so the offset is added to give absolute times in the
      // output.
      long offset = subFile.getOffset();
      
      subFile.getSubSlots().forEach(subSlot -> {
        try {
          writer.write((number[0]++) + LINE_FEED);
          writer.write(
            TimeFormat.formatSrt(offset + subSlot.getTimeSpan().getStart())
              + " --> "
              + TimeFormat.formatSrt(offset + subSlot.getTimeSpan().getEnd())
              + LINE_FEED
          );
          
          for (String line: subSlot.getLines()) {
            writer.write(line + LINE_FEED);
          }
          
          writer.write(LINE_FEED);
        } catch (IOException ex) {
          // The forEach lambda cannot throw checked exceptions, so the error is wrapped. It stops
          // the export and propagates unchecked after the streams close.
          throw new RuntimeException(ex);
        }
      });
      
    } finally {
      writer.close();
      fo.close();
    }
    return;
  }
  
}
