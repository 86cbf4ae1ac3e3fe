/*
 * Supplies the bilingual progress text shown while a movie file is being analyzed.
 */
package com.cm55.ve.e.cutpoints;

import com.cm55.ve.control.TaskMessage;
import com.google.inject.Singleton;

@Singleton
public class AnalyzeMessage implements TaskMessage {

  @Override
  public String getMessage() {
    return "Analyzing movie file\n動画ファイルの解析中です";
  }

}
