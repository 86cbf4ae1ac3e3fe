/*
 * Wraps one source movie for cutting. The factory gets an injected instance and opens the file,
 * which builds the MovieTracks that every getter reads. writeCuts hands those tracks to the
 * injected MovieCutter. Sessions should come from the factory, since open is private and the
 * getters need tracks set. close releases the tracks before the source holder.
 */
package com.cm55.ve.cutter;

import com.cm55.ve.media.holder.MovieHolder;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CutterSession {

  @Singleton
  public static class CutterSessionFactory {
    
    @Inject
    private Provider<CutterSession> provider;
    
    /**
     * The IOException comes from opening the source; in that case no session is returned.
     */
    public CutterSession create(File srcFile) throws IOException {
      CutterSession cutter = provider.get();
      cutter.open(srcFile);
      return cutter;
    }
  }
  

  @Inject
  private MovieTracks.MovieTracksFactory trackFactory;
  private MovieHolder source;
  private MovieTracks tracks;
  
  @Inject
  private MovieCutter movieWriter;
  
  private void open(File srcFile) throws IOException {
    this.source = new MovieHolder(srcFile);
    this.tracks = trackFactory.create(source);
  }
 
  public File getSourceFile() { return source.getFile(); }
  
  /**
   * Returns the duration of the video track that MovieTracks selected, not of the longest track.
   */
  public double getDuration() {
    return tracks.getVideoInfo().duration;
  }
  
  public TrackInfo getVideoTrack() {
    return tracks.getVideoInfo();
  }
  
  public TrackInfo [] getTrackInfos() {
    return tracks.getTrackInfos();
  }

  public List<String> writeCuts(CutMark []cutMarks, OutputFileProvider outFileProvider, ProgressListener progress) {
    return movieWriter.writeCuts(tracks, cutMarks, outFileProvider, progress);
  }
  
  public void close() {
    tracks.closeAll();
    source.close();
  }
}
