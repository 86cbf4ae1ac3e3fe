/*
 * Holds a persisted list of playback speeds as percentage strings, where "100" marks normal speed.
 * setCommaSpeeds parses edited text through validate. It replaces the list only if every entry is
 * an integer from 20 to 200 and one of them is 100. The nested factory is the Serializer that
 * loads and saves it.
 */
package com.cm55.ve.control;

import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Serializer;
import com.google.inject.Singleton;

import java.util.Arrays;
import java.util.stream.Collectors;

@Serialized(version=-8562877973031884122L)
public class SpeedSetting {

  private static final int MIN_SPEED = 20;
  private static final int MAX_SPEED = 200;
  private static final int HUNDRED = 100;

  public static final String [] DEFAULT_SPEEDS = new String[] {
    "25", "50", "75", "100", "150", "200"
  }; 

  public static final String COMMA_DEFAULT_SPEEDS;
  static {
    StringBuilder b = new StringBuilder();
    for (String speed: DEFAULT_SPEEDS) b.append(","+speed);
    COMMA_DEFAULT_SPEEDS = b.toString().substring(1);
  }

  public String [] speeds = DEFAULT_SPEEDS;

  private transient boolean checked;
  public String [] getSpeeds() {
    ensureChecked();
    return speeds;
  }
  

  public int indexOfDefault() {
    ensureChecked();
    for (int i = 0; i < speeds.length; i++) {
      // Matching is by exact text, which works for edited lists because validate rewrites each
      // entry in canonical form; -1 means no entry equals "100".
      if (speeds[i].equals("100")) return i;
    }
    return -1;
  }
  
  private void ensureChecked() {
    if (checked) return;    
    checked = true;
  }



  
  public String getCommaSpeeds() {
    StringBuilder b = new StringBuilder();
    for (String speed: speeds) b.append(","+speed);
    if (b.length() == 0) return "";
    return b.toString().substring(1);
  }
  
  
  public boolean setCommaSpeeds(String commaSpeeds) {
    try {
      // Entries are trimmed and empty pieces dropped, so " 50, 100 ,,150" becomes
      // ["50","100","150"]; if validate throws, speeds keeps its old value.
      speeds = validate(Arrays.stream(commaSpeeds.split(","))
        .map(s -> s.trim())
        .filter(s -> s.length() > 0)
        .collect(Collectors.toList())
        .toArray(new String[0])
      );

      checked = false;
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  private String [] validate(String [] speeds) {
    if (speeds.length < 1) throw new RuntimeException();
    String [] result = new String[speeds.length];
    boolean hasHundred = false;
    for (int i = 0; i < speeds.length; i++) {
      int speed = Integer.parseInt(speeds[i]);
      if (speed < MIN_SPEED || MAX_SPEED  < speed) throw new RuntimeException();
      if (speed == HUNDRED) hasHundred = true;
      // Re-formats the parsed number, so "075" is stored as "75".
      result[i] = ""+speed;
    }
    if (!hasHundred) throw new RuntimeException();
    return result;
  }
  
  @Singleton
  public static class SpeedSettingFactory extends Serializer<SpeedSetting> {
    public SpeedSettingFactory() {
      super(SpeedSetting.class);
    }
  }




}
