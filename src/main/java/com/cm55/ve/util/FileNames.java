/*
 * Derives output names from input file names by stripping the last extension and trimming a set of
 * names to their shared start.
 */
package com.cm55.ve.util;

import com.google.inject.Singleton;

import java.util.List;

/**
 * ファイル名の操作。
 */
@Singleton
public class FileNames {

  /**
   * The longest start that all names share, without extensions and trailing separators, e.g.
   * "trip-1.mp4" and "trip-2.mp4" give "trip". Without a shared start the first name is used.
   */
  public String commonName(List<String> names) {
    if (names.isEmpty()) return "";
    String common = baseName(names.get(0));
    for (String name : names) {
      String base = baseName(name);
      int i = 0;
      while (i < common.length() && i < base.length() && common.charAt(i) == base.charAt(i)) i++;
      // The prefix only ever shrinks; the first pass compares the first name with itself and
      // leaves it whole.
      common = common.substring(0, i);
    }
    // Strips trailing spaces, dots, underscores, hyphens and opening brackets, so "trip-" becomes
    // "trip".
    common = common.replaceAll("[\\s._\\-(\\[]+$", "");
    return common.isEmpty() ? baseName(names.get(0)) : common;
  }

  /** Replaces the extension, e.g. ("a.mov", "mp4") gives "a.mp4". */
  public String withExtension(String name, String ext) {
    return baseName(name) + "." + ext;
  }

  private static String baseName(String name) {
    int dot = name.lastIndexOf('.');
    // dot > 0 keeps a name that only starts with a dot, such as ".profile", whole; a name without
    // a dot is returned unchanged.
    return dot > 0 ? name.substring(0, dot) : name;
  }
}
