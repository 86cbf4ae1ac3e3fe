/*
 * Holds a persisted list of duration labels such as "30s" or "2m" and the index of the selected
 * one, and converts the labels to seconds on demand. Every getter except getSelection and
 * getLabelsAsString first runs ensureChecked. That call rebuilds the seconds array from the
 * labels, falls back to the defaults if they do not parse, and clamps the selection into range.
 * The nested factory is the Serializer used to load and save it.
 */
package com.cm55.ve.control;

import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Serializer;
import com.google.inject.Singleton;

import java.util.Arrays;
import java.util.stream.Collectors;

@Serialized(version=-1916579732952388572L)
public class DurationSetting {
  
  private static final char MINUTES = 'm';
  private static final char SECONDS = 's';
  
  public static final String [] DEFAULT_DURATIONS = new String[] {
    "30s", "1m", "2m", "3m", "5m"
  };
  
  public static final String COMMA_DEFAULT_DURATIONS;
  static {
    StringBuilder b = new StringBuilder();
    for (String duration: DEFAULT_DURATIONS) b.append(","+duration);
    // Joins with a leading comma and drops the first character, giving "30s,1m,2m,3m,5m".
    COMMA_DEFAULT_DURATIONS = b.toString().substring(1);
  }
  
  private String [] durationLabels = DEFAULT_DURATIONS;
  
  private int selection = 0;
  
  
  private transient int   [] durationSecs;
  /**
   * False until ensureChecked has run for the current labels; setDurationLabels clears it so the
   * selection is clamped again on the next read.
   */
  private transient boolean checked;
  
  public String [] getDurationLabels() {
    ensureChecked();
    return durationLabels;
  }

  public int [] getDurationSecs() {
    ensureChecked();
    return durationSecs;
  }

  public int getSelection() {
    return selection;
  }
  
  public void setSelection(int selection) {
    ensureChecked();
    selection = Math.max(0, selection);
    selection = Math.min(selection, durationSecs.length - 1);
    this.selection = selection;
  }
  
  public int getSelectedSecs() {
    ensureChecked();
    return durationSecs[selection];
  }
  
  
  public String getLabelsAsString() {
    StringBuilder b = new StringBuilder();
    for (String label: durationLabels) b.append(","+label);
    if (b.length() == 0) return "";
    return b.toString().substring(1);
  }
  
  public boolean setDurationLabels(String labelsAsString) {
    // Pieces are split on commas and empty ones dropped, but they are not trimmed, so "1m, 2m"
    // fails because " 2" does not parse. On failure both arrays stay unchanged.
    String [] newDurations = Arrays.stream(labelsAsString.split(","))
      .filter(s -> s.length() > 0)
      .collect(Collectors.toList())
      .toArray(new String[0]);
    try {
      durationSecs = toSeconds(newDurations);
      durationLabels = newDurations;
      checked = false;
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  
  /** 不正なラベル列の場合はデフォルトに戻す */
  private void ensureChecked() {
    if (checked) return;
    
    checked = true;
    try {
      durationSecs = toSeconds(durationLabels);
    } catch (Exception e) {
      durationLabels = DEFAULT_DURATIONS;
      durationSecs = toSeconds(durationLabels);
    }
    
    selection = Math.max(0, selection);
    selection = Math.min(selection, durationSecs.length-1);
  }
  
  private int [] toSeconds(String[] durations) {
    if (durations.length < 1) throw new RuntimeException();
    int [] result = new int[durations.length];
    for (int index = 0; index < durations.length; index++) {
      String duration = durations[index];
      int length = duration.length();
      // The last character is the unit and the rest is the count: "2m" gives 2 and then 120, and
      // "90s" gives 90. "31m" gives 1860, which is over the 1800-second cap and throws.
      int i = Integer.parseInt(duration.substring(0, length-1));
      if (i <= 0) throw new RuntimeException();
      switch (duration.charAt(length-1)) {
        case SECONDS: break;
        case MINUTES: i *= 60; break;
        default: throw new RuntimeException();
      }
      if (30 * 60 < i) throw new RuntimeException();
      result[index] =  i;
    }
    return result;
  }
  
  
  @Singleton
  public static class DurationSettingFactory extends Serializer<DurationSetting> {
    public DurationSettingFactory() {
      super(DurationSetting.class);
    }
  }
}
