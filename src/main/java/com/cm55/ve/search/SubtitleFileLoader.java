/*
 * Reads a text file into lines and picks a parser. ".srt" and ".sbv" are chosen by the lowercased
 * file name, and any other name by the first line. Returns null for an empty file or when the
 * parser finds no slot.
 */
package com.cm55.ve.search;

import com.cm55.ve.util.TextFileReader;
import com.cm55.ve.control.AppEnvironment;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 字幕ファイルを読む。
 *
 */
@Singleton
public class SubtitleFileLoader {

  @Inject private SbvParser sbvParser;
  @Inject private SrtParser srtParser;
  @Inject private TextFileReader textReader;
  
  public SubFile load(AppEnvironment environ, File file, SubtitleViewFactory nodeCreator) throws IOException {
    
    List<String> lines = textReader.readLines(file);
    if (lines == null || lines.size() == 0) return null;
    LineReader lineReader = new LineReader(lines);
    SubFile subFile;
    
    String fileNameLowerCase = file.getName().toLowerCase();
    
    if (fileNameLowerCase.endsWith(".srt")) {
      subFile = srtParser.parse(environ, file, lineReader, nodeCreator);
    } else if (fileNameLowerCase.endsWith(".sbv")) {
      subFile = sbvParser.parse(environ, file, lineReader, nodeCreator);
    } else {
      // Peeks the first line and pushes it back so the chosen parser still sees it. A first line
      // of exactly "1" means SRT, and anything else is tried as SBV; "clip.TXT" starting with "1"
      // goes to SrtParser.
      String line = lineReader.readLine();
      lineReader.pushBack(line);
      if (line.equals("1")) {
        subFile = srtParser.parse(environ, file, lineReader, nodeCreator);
      } else {
        subFile = sbvParser.parse(environ, file, lineReader, nodeCreator);
      }
    }
    
    return subFile;
  }
  
}
