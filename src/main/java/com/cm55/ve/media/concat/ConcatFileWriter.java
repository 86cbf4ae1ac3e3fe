/*
 * Joins the holders' movies end to end into one MP4 by appending their samples, without
 * re-encoding. Video tracks are appended first, then sound tracks, each in the list's order;
 * tracks with any other handler are left out of the output.
 */
package com.cm55.ve.media.concat;

import com.cm55.ve.media.holder.MovieHolder;
import com.cm55.ve.media.holder.MovieHolderList;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.sampleentry.SampleEntry;
import com.google.inject.Singleton;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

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
          if (!track.getHandler().equals(handler)) continue;
          // Movies of one format differ in their bit rates. AppendTrack merges such entries one
          // after another, and drops their codec setup once their box counts differ, as a merge
          // without the optional btrt box has fewer boxes than the next movie's entry.
          SampleEntry entry = track.getSampleDescriptionBox().getBoxes(SampleEntry.class).get(0);
          // The change is made on the holders' own tracks, so the loaded movies keep it after
          // writing.
          entry.setBoxes(entry.getBoxes().stream().filter(b -> !"btrt".equals(b.getType())).collect(Collectors.toList()));
          tracks.add(track);
        }
      }
      // A kind of track that no movie has adds nothing.
      if (!tracks.isEmpty()) result.addTrack(new AppendTrack(tracks.toArray(new Track[0])));
    }
    // Half the progress is reported once the tracks are assembled, and the rest after the file is
    // written.
    progress.onProgress(50);
    Container container = new DefaultMp4Builder().build(result);
    // An existing output file is overwritten.
    try (FileOutputStream stream = new FileOutputStream(out)) {
      container.writeContainer(stream.getChannel());
    }
    progress.onProgress(100);
  }
}
