package com.cm55.ve.media.concat;

import com.cm55.ve.media.holder.MovieHolder;
import com.cm55.ve.media.holder.MovieHolderList;
import com.coremedia.iso.boxes.Container;
import com.google.inject.Singleton;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 動画を再エンコードせずに順に連結し、一つのMP4に書き出す。
 */
@Singleton
public class ConcatFileWriter {

  private static final String[] HANDLERS = { "vide", "soun" };

  /** Throws when the movies' track formats differ. */
  public void write(MovieHolderList list, File out, ConcatProgress progress) throws Exception {
    Movie result = new Movie();
    for (String handler : HANDLERS) {
      List<Track> tracks = new ArrayList<>();
      for (MovieHolder holder : list.getHolders()) {
        for (Track track : holder.getMovie().getTracks()) {
          if (track.getHandler().equals(handler)) tracks.add(track);
        }
      }
      if (!tracks.isEmpty()) result.addTrack(new AppendTrack(tracks.toArray(new Track[0])));
    }
    progress.onProgress(50);
    Container container = new DefaultMp4Builder().build(result);
    try (FileOutputStream stream = new FileOutputStream(out)) {
      container.writeContainer(stream.getChannel());
    }
    progress.onProgress(100);
  }
}
