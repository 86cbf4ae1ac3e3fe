/*
 * Splits the whole file's text into rows and fields in one pass, tracking whether it is inside
 * quotes.
 */
package com.cm55.ve.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * CSVファイルを読む。引用符で囲まれた値のカンマ、引用符、改行を戻す。
 */
public class CsvReader {

  /** The rows of the file; a trailing empty field is kept, and blank lines are skipped. */
  public String[][] read(File file, String charset) throws IOException {
    String text = new String(Files.readAllBytes(file.toPath()), Charset.forName(charset));
    // A leading byte order mark is dropped so that it does not join the first field.
    if (text.startsWith("\uFEFF")) text = text.substring(1);
    List<String[]> rows = new ArrayList<>();
    List<String> fields = new ArrayList<>();
    StringBuilder field = new StringBuilder();
    boolean quoted = false;
    boolean lineHasData = false;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (quoted) {
        // Inside quotes, a doubled quote adds one quote and anything else, line breaks included,
        // is kept; a single quote ends the quoting. For example, a,"b,""c""" gives a and b,"c".
        if (c != '"') field.append(c);
        else if (i + 1 < text.length() && text.charAt(i + 1) == '"') { field.append('"'); i++; }
        else quoted = false;
      } else if (c == '"') {
        // A quote opens quoting even in the middle of a field, and an empty quoted field still
        // makes the line count as data.
        quoted = true;
        lineHasData = true;
      } else if (c == ',') {
        fields.add(field.toString());
        field.setLength(0);
        lineHasData = true;
      } else if (c == '\r' || c == '\n') {
        // CR LF counts as one line break.
        if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
        if (lineHasData || field.length() > 0) {
          fields.add(field.toString());
          rows.add(fields.toArray(new String[0]));
        }
        fields.clear();
        field.setLength(0);
        lineHasData = false;
      } else {
        field.append(c);
        lineHasData = true;
      }
    }
    // The last line is kept even without a closing line break.
    if (lineHasData || field.length() > 0) {
      fields.add(field.toString());
      rows.add(fields.toArray(new String[0]));
    }
    return rows.toArray(new String[0][]);
  }
}
