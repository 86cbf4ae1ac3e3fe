/*
 * Represents one row of a saved cut list and reads and writes these rows as UTF-8 CSV.
 * writeCutPoints writes, for each cut, its number, node time in ms, enabled flag and label.
 * readCutPositions ignores column 0 and parses the rest. It rejects duplicate times, sorts the
 * rows by time, and guarantees that the first row is at 0 ms.
 */
package com.cm55.ve.e.cutpoints;

import com.cm55.ve.util.CsvReader;
import com.cm55.ve.util.CsvWriter;
import com.cm55.ve.util.Milliseconds;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CutPosition {
  
  public final Milliseconds milli;
  
  public final boolean output;
  
  public final String memo;
  
  @Override
  public String toString() {
    return milli + "," + output + "," +  memo;
  }
  
  public CutPosition(Milliseconds milli, boolean output, String memo) {
    // A null memo is stored as an empty string, so labels set from it are never null.
    if (memo == null) memo = "";
    this.milli = milli;
    this.output = output;
    this.memo = memo;
  }
  
  public static class CutPositionFile {
    
    @Inject
    private Provider<CsvWriter> writerProvider;
    
    @Inject
    private CsvReader csvReader;
    
    public void writeCutPoints(File file, List<CutPoint> cutPoints) throws IOException {
      // Each call gets a writer from the provider, and the finally block closes it even when a
      // write throws.
      CsvWriter w = writerProvider.get();
      w.open(file, "UTF-8");
      try {
        for (CutPoint cutPoint: cutPoints) {
          w.write(cutPoint.cutNumber.get());
          // This writes the cut's start position, not its length.
          w.write(cutPoint.getNode().getMilli().value);
          w.write(cutPoint.enabled.get());
          w.write(cutPoint.label.get());
          w.newLine();
        }
      } finally {
        w.close();
      }
    }
    
    public List<CutPosition> readCutPositions(File file) throws Exception {
      String[][] lines = csvReader.read(file, "UTF-8");
      
      List<CutPosition> positions = new ArrayList<>();
      Set<Milliseconds> movieMilli = new HashSet<>();
      for (String[] line: lines) {
        // Each line needs at least four columns, or an ArrayIndexOutOfBoundsException is thrown.
        // Column 1 must parse as a long. Column 2 is true only for the text true, in any case.
        CutPosition cp = new CutPosition(
          new Milliseconds(Long.parseLong(line[1])), 
          Boolean.parseBoolean(line[2]),
          line[3]
        );
        // A single repeated time aborts the whole read.
        if (movieMilli.contains(cp.milli)) {
          throw new RuntimeException("Duplicated time " + cp.milli);
        }
        positions.add(cp);
        movieMilli.add(cp.milli);
      }
      Collections.sort(positions, new Comparator<CutPosition>() {
        @Override
        public int compare(CutPosition o1, CutPosition o2) {
          return o1.milli.compareTo(o2.milli);
        }
      });
      // Example: rows at 3000 and 8000 ms get an enabled 0 ms row with an empty memo in front, and
      // an empty file yields just that row.
      if (positions.size() == 0 || positions.get(0).milli.value != 0) {
        positions.add(0, new CutPosition(new Milliseconds(0), true, ""));
      }
      return positions;      
    }
    
  }


}
