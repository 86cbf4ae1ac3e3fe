/*
 * An ordered list of movie holders. The constructor copies the given list, so later changes to the
 * caller's list do not reach it, but getHolders returns the stored list itself.
 */
package com.cm55.ve.media.holder;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * 結合する動画ホルダの並び。
 */
public class MovieHolderList {

  private final List<MovieHolder> holders;

  private MovieHolderList(List<MovieHolder> holders) {
    this.holders = new ArrayList<>(holders);
  }

  public List<MovieHolder> getHolders() {
    return holders;
  }

  @Singleton
  public static class Builder {
    public MovieHolderList build(List<MovieHolder> holders) {
      return new MovieHolderList(holders);
    }
  }
}
