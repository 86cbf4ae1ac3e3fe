/*
 * Serialized setting for the output line separator, defaulting to the platform separator, together
 * with the offered separator kinds and a singleton loader that reads and writes it.
 */
package com.cm55.ve.cache;

import com.google.inject.Singleton;

@Serialized(version=-2157997342987714694l)
public class LineSeparatorSettings {

  public String separator = System.getProperty("line.separator");
  
  public static class LineSeparatorKind {
    public final String separator;
    public final String description;
    public LineSeparatorKind(String separator, String description) {
      this.separator = separator;
      this.description = description;
    }
  }
  
  public static LineSeparatorKind kinds[] = {
    new LineSeparatorKind("\r\n", "CR,LF: Windows, Mac OS-X"),
    new LineSeparatorKind("\n", "LF: Linux"),
    new LineSeparatorKind("\r", "CR: Max OS-9"),
  };
   
  @Singleton
  public static class LineSeparatorSettingsLoader extends Serializer<LineSeparatorSettings> {
    public LineSeparatorSettingsLoader() { super(LineSeparatorSettings.class); }       
  }

}
