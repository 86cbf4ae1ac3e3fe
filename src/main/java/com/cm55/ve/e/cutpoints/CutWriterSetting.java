/*
 * Holds the naming rules for written cut files. The output folder, number offset and digit count
 * are persisted; the parts derived from the input name are transient. setInputFileName splits the
 * movie name into a base and an extension. formatFileName then joins them around a zero-padded
 * number.
 */
package com.cm55.ve.e.cutpoints;

import com.cm55.ve.cache.CopyablePath;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Serializer;
import com.google.inject.Singleton;

import java.io.File;

/**
 * カット動画のファイル命名セッティング。
 */
@Serialized(version=8472885739372586855L)
public class CutWriterSetting {

  public CopyablePath outputDir = new CopyablePath();

  public int numOffset = 0;

  public int numDigits = 3;
  
  /**
   * These are transient, so they are not saved and are rebuilt by setInputFileName.
   */
  public transient String inputFileName;
  public transient String baseFileName;
  public transient String dotExt; 


  @Override
  public String toString() {
    return outputDir + ","
      + numOffset + ","
      + numDigits + ","
      + inputFileName + ","
      + baseFileName + ","
      + dotExt;
  }

  public CutWriterSetting copy() {
    CutWriterSetting that = new CutWriterSetting();
    that.outputDir = this.outputDir.copy();
    that.numOffset = this.numOffset;
    that.numDigits = this.numDigits;
    that.inputFileName = this.inputFileName;
    that.baseFileName = this.baseFileName;
    that.dotExt = this.dotExt;
    return that;
  }

  public void setInputFileName(String inputFileName) {
    // Passing the same name keeps the current offset, while a new name resets numOffset to 0; a
    // null name throws.
    if (inputFileName.equals(this.inputFileName)) return;
    this.numOffset=0;
    this.inputFileName = inputFileName;
    // The last dot splits the name, so a.b.mp4 gives base a.b- and extension .mp4; a name with no
    // dot gets no extension.
    int dot = inputFileName.lastIndexOf('.');
    if (dot < 0) {
      baseFileName = this.inputFileName + "-";
      dotExt = "";
    } else {
      baseFileName = this.inputFileName.substring(0, dot) + "-";
      dotExt = this.inputFileName.substring(dot);
    }
  }

  public String getBaseFileName() {
    return baseFileName;
  }

  public String getDotExt() {
    return dotExt;
  }
  
  public String formatFileName(int cutNumber) {
    // Example: with numDigits 3, base movie-, numOffset 10, cut 2 and extension .mp4, the result
    // is movie-012.mp4.
    String format = "%s%0" + numDigits + "d%s";
    return String.format(format, baseFileName, numOffset + cutNumber, dotExt);
  }

  public File outputFile(int cutNumber) {
    return new File(outputDir.getFile(), formatFileName(cutNumber));
  }

  @Singleton
  public static class CutWriterSettingHolder extends Serializer<CutWriterSetting> {
    public CutWriterSettingHolder() {
      super(CutWriterSetting.class);
    }
  }
  


}
