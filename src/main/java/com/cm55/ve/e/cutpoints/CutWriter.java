/*
 * Turns the cut list into the marks and output paths that a cutter session needs, then runs the
 * write. Every cut yields a CutMark with its start time and enabled flag. Only enabled cuts get an
 * output file, in list order.
 */
package com.cm55.ve.e.cutpoints;

import com.cm55.ve.cutter.CutMark;
import com.cm55.ve.cutter.CutterSession;
import com.cm55.ve.cutter.OutputFileProvider;
import com.cm55.ve.cutter.ProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CutWriter {
  
  private List<File> outputFiles = new ArrayList<>();
  
  private List<CutMark> cutInfos = new ArrayList<>();
  
  public CutWriter(List<CutPoint> cutPoints, String mediaName, CutWriterSetting setting) {
    for (CutPoint cutPoint: cutPoints) {
      // The mark takes the cut's start time in seconds from its node, not the cut's length.
      cutInfos.add(new CutMark(cutPoint.getTime().value, cutPoint.enabled.get()));
      if (!cutPoint.enabled.get()) continue;
      outputFiles.add(setting.outputFile(cutPoint.cutNumber.get()));
    }
  }
  
  public List<String> writeCuts(CutterSession cutter, ProgressListener progress) {
    OutputFileProvider outputFileProvider = new OutputFileProvider() {
      int index = 0;
      @Override
      public File getFile() {
        // Each call hands out the next file in order; a call beyond the number of enabled cuts
        // throws IndexOutOfBoundsException.
        return outputFiles.get(index++);
      }
    };
    
    List<String> errors = cutter.writeCuts(cutInfos.toArray(new CutMark[0]), outputFileProvider, progress);
    return errors;
  }
  
}
