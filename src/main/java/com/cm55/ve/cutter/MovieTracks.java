/*
 * Holds a TrackInfo for each track of one movie and picks one as the video track, whose duration
 * the cutter uses as the end of the last segment. The factory wraps the tracks of a MovieHolder's
 * Movie in their original order.
 */
package com.cm55.ve.cutter;

import com.cm55.ve.media.holder.MovieHolder;
import com.google.inject.Singleton;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * 一つのムービーに含まれるトラック一覧
 */
public class MovieTracks {
  
  private TrackInfo [] infos;
  private TrackInfo videoInfo;

  @Singleton
  public static class MovieTracksFactory {
    public MovieTracks create(MovieHolder holder) {
      Movie movie = holder.getMovie();
      List<Track> tracks = movie.getTracks();
      TrackInfo []infos = new TrackInfo[tracks.size()];
      for (int i = 0; i < infos.length; i++) infos[i] = new TrackInfo(tracks.get(i));
      return new MovieTracks(infos);
    }
  }
  
  public MovieTracks(TrackInfo []infos) {
    this.infos = infos;
    
    // 同期サンプルを持つトラックを動画トラックの候補とする
    List<TrackInfo> videoCandidates = new ArrayList<>();
    for (TrackInfo info: infos) if (info.hasSyncSamples()) videoCandidates.add(info);
    
    // If no track has sync samples, videoInfo stays null.
    if (videoCandidates.size() == 0) return;
    // A single candidate is taken directly. With several, only one whose handler is "vide" is
    // chosen. If none matches, videoInfo stays null.
    if (videoCandidates.size() == 1) videoInfo = videoCandidates.get(0);
    
    for (TrackInfo info: videoCandidates) {
      if (info.track.getHandler().equals("vide")) {
        videoInfo = info;
        break;
      }
    }
  }

  public TrackInfo getVideoInfo() { return videoInfo; }
  
  public TrackInfo [] getTrackInfos() { return infos; }
  
  /**
   * Each TrackInfo.close prints an IOException rather than throwing it, so every track is tried.
   */
  public void closeAll() {
    for (TrackInfo info: infos) info.close();
  }
}
