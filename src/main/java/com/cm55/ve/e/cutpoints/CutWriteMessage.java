/*
 * Supplies the bilingual progress text shown while cut movie files are being written.
 */
package com.cm55.ve.e.cutpoints;

import com.cm55.ve.control.TaskMessage;
import com.google.inject.Singleton;

@Singleton
public class CutWriteMessage implements TaskMessage {

  @Override
  public String getMessage() {
    return "Now writing cut files, please wait\nカット動画を書き出し中、お待ちください";
  }

}
