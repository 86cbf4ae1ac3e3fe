/*
 * Lets the user edit the duration list as comma-separated text in a dialog, asking again until the
 * text is accepted or the dialog is cancelled.
 */
package com.cm55.ve.control;

import com.google.inject.Inject;
import com.google.inject.Singleton;


import com.cm55.ve.dialog.Dialogs;
import javafx.scene.Node;

@Singleton
public class DurationEditor {

  public boolean edit(Node base, DurationSetting setting) {
    String value = setting.getLabelsAsString();
    while (true) {
      value = dialogs.input(base,
        "Precise ranges",
        "Enter comma separated duration list (1s min to 30m max)\n" +
        "コンマ区切りの時間リストを入力(最小 1s から 最大 30m)",
        value
      );
      if (value == null) return false;
      if (setting.setDurationLabels(value)) return true;
      com.cm55.fx.Dialogs.showWarning(base, 
          "Invalid values, restore defaults\n" +
           "値が不適当です、デフォルトに戻します"       
      );
      // After an invalid entry the dialog only reopens with the default list filled in; nothing is
      // applied until the user confirms it.
      value = DurationSetting.COMMA_DEFAULT_DURATIONS;
    }   

  }

  @Inject private Dialogs dialogs;

}
