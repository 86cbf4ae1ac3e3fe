/*
 * Reads a whole UTF-8 file into memory and drops a leading byte-order mark. It can also split the
 * text into lines on CRLF, CR or LF.
 */
package com.cm55.ve.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * UTF-8のテキストファイルを読む。先頭のBOMは取り除く。
 */
public class TextFileReader {

  public String read(File file) throws IOException {
    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    if (text.startsWith("\uFEFF")) text = text.substring(1);
    return text;
  }

  /** Lines without their terminators, in a list the caller may change. */
  public List<String> readLines(File file) throws IOException {
    String text = read(file);
    if (text.isEmpty()) return new ArrayList<>();
    // CRLF comes first in the pattern so it counts as one break, and limit -1 keeps empty lines;
    // e.g. "a\n\nb\n" splits into a, empty, b, empty, and then the last empty entry is dropped.
    List<String> lines = new ArrayList<>(Arrays.asList(text.split("\r\n|\r|\n", -1)));
    // A terminator at the end closes the last line; it does not start another one.
    if (lines.get(lines.size() - 1).isEmpty()) lines.remove(lines.size() - 1);
    return lines;
  }
}
