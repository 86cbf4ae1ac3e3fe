/*
 * Writes text as UTF-8 with the line separator loaded from settings on each call. Every CRLF, CR
 * or LF is first made LF and then replaced, so mixed input comes out uniform.
 */
package com.cm55.ve.util;

import com.cm55.ve.cache.LineSeparatorSettings;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * テキストをUTF-8で書く。行区切りは設定に従う。
 */
public class TextFileWriter {

  @Inject private LineSeparatorSettings.LineSeparatorSettingsLoader separators;

  public void write(File file, String text) throws IOException {
    String separator = separators.load().separator;
    String converted = text.replace("\r\n", "\n").replace("\r", "\n").replace("\n", separator);
    Files.write(file.toPath(), converted.getBytes(StandardCharsets.UTF_8));
  }
}
