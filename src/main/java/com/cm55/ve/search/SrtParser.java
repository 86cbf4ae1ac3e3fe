/*
 * Parses SRT subtitle text into a SubFile. The outer loop looks for a number-only line followed by
 * a "start --> end" line and opens a TextSlotBuilder for it. The inner loop adds text lines until
 * input ends, or until a number line follows a blank line. That number line is pushed back through
 * LineReader for the outer loop. Returns null when no slot was built.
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
public class SrtParser {

  @Inject private SubFileFactory subFileFactory;
  @Inject private TextSlotFactory subSlotFactory;
  @Inject private Timestamp.Factory timeFactory;
  
  private static final Pattern INDEX_PATTERN =
    Pattern.compile("^\\d+$")
  ;
  
  public SubFile parse(AppEnvironment environ, File file, LineReader lines, SubtitleViewFactory nodeCreator) {
    
    List<TextSlot> subSlots = new ArrayList<>();

    while (true) {
      // 番号行を読む
      String line = lines.readLine();
      if (line == null) break; 
      // Lines that are not a bare number are skipped while looking for the next entry.
      if (!INDEX_PATTERN.matcher(line).matches()) continue;
      
      // 次の行は時間範囲行であるはずだ
      line = lines.readLine();
      if (line == null) break; 

      TimeSpan2 timeSpan = parseTimeSpan(line);
      // When the time line fails to parse, the entry is dropped and the search for a number line
      // resumes with the next line.
      if (timeSpan == null) continue;      
      
      // テキストスロットを読む
      TextSlotBuilder builder = subSlotFactory.create(environ, timeSpan, nodeCreator);

      boolean empty = false;
      
      while (true) {
        
        line = lines.readLine(); 
        if (line == null) break;
        
        // 前の行が空行で、次の行が数字ならば次のテキストスロットである。読み戻して終わり。
        if (empty && INDEX_PATTERN.matcher(line).matches()) {
          lines.pushBack(line);
          break;          
        }         
        
        // 今の行がテキストスロットに属する
        builder.addLine(line);
        
        // The blank line has already been added to the slot. So "Hello", "", "2" gives the slot
        // the lines "Hello" and "" and leaves "2" for the next entry. A number line with no blank
        // line before it stays as text.
        empty = line.length() == 0;
      }
      
      subSlots.add(builder.build());          
    }
    
    if (subSlots.size() == 0) return null;
    return subFileFactory.create(environ, file, subSlots, nodeCreator);
  }

  private static Pattern SRT_LINE_PATTERN = 
    Pattern.compile("^(.+) --> (.+)$")
  ;
  
  /**
   * Matches a line such as "00:00:01,000 --> 00:00:02,500", with one space on each side of the
   * arrow.
   */
  private TimeSpan2 parseTimeSpan(String line) {
    Matcher matcher = SRT_LINE_PATTERN.matcher(line);
    
    if (!matcher.matches()) return null;
    
    Timestamp start = parseTime(matcher.group(1)); if (start == null) return null;
    Timestamp end = parseTime(matcher.group(2)); if (end == null) return null;
        
    return TimeSpan2.ofRange(start.toMillis(), end.toMillis());
  }
  
  private static Pattern SRT_TIME_PATTERN = 
    Pattern.compile("^(\\d+):(\\d+):(\\d+)\\,(\\d+)$")
  ;
  
  /**
   * Same layout as SBV times, but with a comma before the fraction.
   */
  private Timestamp parseTime(String timeStr) {
    Matcher matcher = SRT_TIME_PATTERN.matcher(timeStr);
    if (!matcher.matches()) return null;
    return timeFactory.create(
        matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(4));
  }
  
}
