/*
 * Consumes lines from the front of the caller's own list, so the list passed in shrinks as reading
 * goes on.
 */
package com.cm55.ve.search;

import java.util.List;

/**
 * テキストデータを行ごとに読む。読み戻し可。
 */
public class LineReader {
  
  public LineReader(List<String> lines) { this.lines = lines; }
  
  List<String> lines;
  
  /**
   * 次の一行を読む。
   * @return 次の一行。空行も可。１つもなければnull。
   */
  public String readLine() { 
    // An empty list gives null instead of letting remove(0) throw.
    if (lines.size() == 0) return null;
    return lines.remove(0); 
  }

  /**
   * 読み戻す。
   */
  public void pushBack(String line) { lines.add(0, line); }
  
}
