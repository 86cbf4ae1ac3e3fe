/*
 * Parses SBV subtitle text into a SubFile. A line that parses as two timestamps starts a new
 * TextSlotBuilder, and any other line is added to the builder in progress. Each builder is built
 * into a slot when the next time line or the end of input arrives. Timestamps go through
 * Timestamp.Factory and become a TimeSpan2 range in milliseconds.
 */
package com.cm55.ve.search;

import com.cm55.ve.util.TimeSpan2;
import com.cm55.ve.common.Timestamp;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.search.SubFile.SubFileFactory;
import com.cm55.ve.search.TextSlot.TextSlotBuilder;
import com.cm55.ve.search.TextSlot.TextSlotFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Singleton
public class SbvParser {
  
  @Inject private SubFileFactory subFileFactory;
  @Inject private TextSlotFactory subSlotFactory;
  @Inject private Timestamp.Factory timeFactory;
  
  /**
   * Each "start,end" line starts a new slot, and the lines after it become its text. Lines before
   * the first time line are dropped. Returns null when no slot is found.
   */
  public SubFile parse(AppEnvironment environ, File file, LineReader lines, SubtitleViewFactory nodeCreator) {

    List<TextSlot> subSlots = new ArrayList<>();
    TextSlotBuilder current = null;
    
    while (true) {
      
      String line = lines.readLine();
      // End of input flushes the slot in progress. An input with no time line at all yields null.
      if (line == null) {
        if (current != null) {
          subSlots.add(current.build());
        }
        if (subSlots.size() == 0) return null;
        return subFileFactory.create(environ, file, subSlots, nodeCreator);
      }
      
      TimeSpan2 timeSpan = parseTimeSpan(line);
      
      if (timeSpan != null) {
        if (current != null) subSlots.add(current.build());
        current = subSlotFactory.create(environ, timeSpan, nodeCreator);
        continue;
      }
      
      if (current != null) current.addLine(line);
      
    }
        
  }

  private static Pattern SBV_LINE_PATTERN =
    Pattern.compile("^([^,]+),([^,]+)$")
  ;
  
  /**
   * Splits on a single comma, so "0:00:01.500,0:00:03.000" gives a start and an end. A line with
   * no comma or two commas gives null, as does a side that is not h:m:s.fraction, and such lines
   * are treated as text.
   */
  TimeSpan2 parseTimeSpan(String line) {
    Matcher matcher = SBV_LINE_PATTERN.matcher(line);
    if (!matcher.matches()) return null;
    Timestamp start = parseTime(matcher.group(1)); if (start == null) return null;
    Timestamp end = parseTime(matcher.group(2)); if (end == null) return null;    
    return TimeSpan2.ofRange(start.toMillis(), end.toMillis());
  }
  
  private static Pattern SBV_TIME_PATTERN = 
      Pattern.compile("^(\\d+):(\\d+):(\\d+)\\.(\\d+)$")
      ;
  
  /**
   * Passes the four digit groups to Timestamp.Factory as strings, e.g. "0", "00", "01", "500".
   */
  private Timestamp parseTime(String timeStr) {
    Matcher matcher = SBV_TIME_PATTERN.matcher(timeStr);
    if (!matcher.matches()) return null;

    return timeFactory.create(
        matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(4));
  }
  
}
