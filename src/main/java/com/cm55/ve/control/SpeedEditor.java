/*
 * Lets the user edit the speed list as comma-separated text, reopening the dialog until the text
 * validates or the dialog is cancelled.
 */
package com.cm55.ve.control;

import com.google.inject.Inject;
import com.google.inject.Singleton;


import com.cm55.ve.dialog.Dialogs;
import javafx.scene.Node;

@Singleton
public class SpeedEditor {

  @Inject private Dialogs dialogs;

  public boolean edit(Node base, SpeedSetting setting) {
    String value = setting.getCommaSpeeds();
    while (true) {
      value = dialogs.input(base,
        "Speed optons",
        "Enter comma separated speed list (20 to 200, 100 is mandatory)\n" +
        "コンマ区切りのスピードリストを入力(20～200、100は必須)",
        value
      );
      if (value == null) return false;
      if (setting.setCommaSpeeds(value)) return true;
      com.cm55.fx.Dialogs.showWarning(base, 
          "Invalid values, restore defaults\n" +
           "値が不適当です、デフォルトに戻します"       
      );
      // After a rejected entry the defaults are only filled in; they apply once the user confirms
      // them.
      value = SpeedSetting.COMMA_DEFAULT_SPEEDS;
    }   

  }


}
