/*
 * Loads an MP4 file's tracks once with mp4parser and keeps them with the file. It gives the
 * movie's length and closes the tracks when done.
 */
package com.cm55.ve.media.holder;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.IOException;

/**
 * 開いたMP4ファイル。トラックを保持する。
 */
public class MovieHolder {

  private final File file;
  private final Movie movie;

  public MovieHolder(File file) throws IOException {
    this.file = file;
    this.movie = MovieCreator.build(file.getAbsolutePath());
  }

  public File getFile() {
    return file;
  }

  public Movie getMovie() {
    return movie;
  }

  /** The longest track's length in milliseconds. */
  public long getDuration() {
    long duration = 0;
    for (Track track : movie.getTracks()) {
      // Converts timescale units to milliseconds, multiplying first to keep precision: 180000
      // units at 90000 per second gives 2000.
      duration = Math.max(duration, track.getDuration() * 1000 / track.getTrackMetaData().getTimescale());
    }
    return duration;
  }

  public void close() {
    for (Track track : movie.getTracks()) {
      try {
        // A failing track is logged, and the remaining tracks are still closed.
        track.close();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }
}
