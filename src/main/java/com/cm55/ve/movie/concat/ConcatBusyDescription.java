/*
 * Supplies the fixed busy message shown while a concatenated movie file is written.
 */
package com.cm55.ve.movie.concat;

import com.cm55.ve.control.TaskMessage;
import com.google.inject.Singleton;

@Singleton
public class ConcatBusyDescription implements TaskMessage {
  @Override
  public String getMessage() {
    return "Writing concatenated file\n結合動画を書き出し中";
  }
}
