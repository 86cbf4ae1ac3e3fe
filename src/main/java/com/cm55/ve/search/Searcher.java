/*
 * A search source that returns hits, each with a time and a text, for a list of words.
 */
package com.cm55.ve.search;

import java.util.List;

/**
 * Finds the hits for a list of words, and takes the hit the user chose.
 */
public interface Searcher {
  List<SearchHit> search(String[] words);
  void select(SearchHit hit);
  public static interface SearchHit {
    String getTime(); String getText();
  }
}
