/*
 * Holds fixed application identifiers; the directory name is a dot plus the id, so "subsupport"
 * gives ".subsupport".
 */
package com.cm55.ve.cache;

public class AppConstants {
  
  /** 
   * アプリケーション識別子
   */
  public static final String APP_ID = "subsupport";
  
  /**  
   * アプリケーションディレクトリ名
   */
  public static final String APP_DIR_NAME = "." + APP_ID;

  /**
   * アプリケーション名称
   */
  public static final String APP_TITLE = "SubSupport";

  /**
   * アプリケーション表示名称
   */
  public static final String APP_DISPLAY_NAME = "SubSupport";

}
