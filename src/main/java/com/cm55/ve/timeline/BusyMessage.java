/*
 * Provides one shared bilingual task message shown while waveform audio samples are acquired.
 */
package com.cm55.ve.timeline;

import com.cm55.ve.control.TaskMessage;
import com.google.inject.Singleton;

@Singleton
public class BusyMessage implements TaskMessage {

  @Override
  public String getMessage() {
    return "Acquiring audio samples, please wait\n音声データ取得中です、お待ちください";
  }
}
