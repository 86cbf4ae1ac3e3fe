/*
 * Holds the version string the launcher appends to its window title.
 */
package com.cm55.subsupport;

/**
 * アプリケーションのバージョン。
 */
public class AppVersion {
  public static final String VERSION = "1.0.0";
}
