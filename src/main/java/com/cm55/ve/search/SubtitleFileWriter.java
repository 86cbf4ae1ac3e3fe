/*
 * Picks SrtWriter or SbvWriter by the lowercased file extension, so "out.SRT" is written as SRT.
 * Any other extension raises IOException before a file is opened.
 */
package com.cm55.ve.search;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;

@Singleton
public class SubtitleFileWriter {

  @Inject private SrtWriter srtWriter;
  @Inject private SbvWriter sbvWriter;
  
  public void write(SubFile subFile, File file) throws IOException {
    
    String fileNameLowerCase = file.getName().toLowerCase();

    if (fileNameLowerCase.endsWith(".srt")) {
      srtWriter.export(subFile, file);
      return;
    } 
    
    if (fileNameLowerCase.endsWith(".sbv")) {
      sbvWriter.export(subFile, file);
      return;
    } 
    
    throw new IOException("Cannot determine file type .srt or .sbv ?");
  }
  
}
