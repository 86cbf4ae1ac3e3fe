/*
 * Builds CSV text one field at a time: open must be called first, each write adds one field with a
 * comma before all but the line's first, newLine ends the row with CRLF, and close flushes the
 * buffered file.
 */
package com.cm55.ve.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * CSVファイルを一行ずつ書く。カンマ、引用符、改行を含む値は引用符で囲む。
 */
public class CsvWriter {

  private Writer writer;
  private boolean lineStarted;

  public void open(File file, String charset) throws IOException {
    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), charset));
  }

  public void write(long value) throws IOException { write(Long.toString(value)); }

  public void write(boolean value) throws IOException { write(Boolean.toString(value)); }

  /** Null is written as an empty field. */
  public void write(String value) throws IOException {
    if (lineStarted) writer.write(',');
    // Set before the null check, so a null field still counts and the next field gets its comma.
    lineStarted = true;
    if (value == null) return;
    // (?s) lets the dot cross line breaks, so a value with an embedded newline is quoted too; e.g.
    // a"b becomes "a""b".
    if (value.matches("(?s).*[,\"\r\n].*")) value = "\"" + value.replace("\"", "\"\"") + "\"";
    writer.write(value);
  }

  public void newLine() throws IOException {
    writer.write("\r\n");
    lineStarted = false;
  }

  public void close() throws IOException {
    writer.close();
  }
}
