/*
 * Writes a SubFile in SBV form as UTF-8, using the line separator from the loaded settings. Each
 * slot becomes a "start,end" line, then its text lines, then a blank line.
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
public class SbvWriter implements SlotExporter {

  @Inject private LineSeparatorSettings.LineSeparatorSettingsLoader settingsLoader;
  
  @Override
  public void export(SubFile subFile, File file) throws IOException {
    
    String LINE_FEED = settingsLoader.load().separator;
    
    FileOutputStream fo = new FileOutputStream(file);
    OutputStreamWriter writer = new OutputStreamWriter(fo, "UTF-8");
    try {
      
      // The file offset is added to each slot's start and end, so the written times are absolute.
      // Offset 2000 and a slot at 500–1500 give 2500 and 3500 before formatting.
      long offset = subFile.getOffset();
      
      subFile.getSubSlots().forEach(subSlot -> {
        try {
          writer.write(
            TimeFormat.formatSbv(offset + subSlot.getTimeSpan().getStart()) + ","
            + TimeFormat.formatSbv(offset + subSlot.getTimeSpan().getEnd()) + LINE_FEED
          );
          
          for (String line: subSlot.getLines()) {
            writer.write(line + LINE_FEED);
          }
          
          writer.write(LINE_FEED);
        } catch (IOException ex) {
          // The forEach lambda cannot throw IOException, so the error is wrapped. It stops the
          // loop and leaves export unchecked after the finally block closes the streams.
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
