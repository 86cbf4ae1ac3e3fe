/*
 * Asks which subtitle format to save in, setting up the choice dialog on first use and mapping the
 * chosen index to a SubtitleFormat.
 */
package com.cm55.ve.search;

import com.cm55.fx.SelectDialog;
import com.cm55.ve.style.StyleManager;
import com.google.inject.Inject;

import javafx.scene.Node;

/**
 * 字幕ファイルの保存形式選択ダイアログ。
 */
public class SubtitleFormatDialog extends SelectDialog {
  
  public enum SubtitleFormat {
    SBV, 
    SRT,
    NONE,
    ;

    public static SubtitleFormat[] allFormats() {
      return values().clone();
    }
    
    public static SubtitleFormat fromName(String name) {
      return Enum.valueOf(SubtitleFormat.class, name);
    }
    
  }
  
  @Inject
  private StyleManager styleManager;
  
  public SubtitleFormat chooseFormat(Node owner) {
    
    // The dialog is set up and styled only while selection is null.
    if (selection == null) {
      setup(owner, 
        "File format choice",
        "Choose file format to save\n出力ファイル形式を選択",
        "sbv", "srt");
      
      styleManager.applyDialogStyle(dialog);
      build();
    }
    
    int r = showChoice();

    if (r < 0) return SubtitleFormat.NONE;
    // The choices "sbv" and "srt" are listed in the same order as SBV and SRT in the enum, so
    // index 0 maps to SBV and 1 to SRT. A negative result gives NONE.
    return SubtitleFormat.allFormats()[r];
  }
  
}
