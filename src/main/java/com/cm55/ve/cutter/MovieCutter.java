/*
 * Turns cut marks into MP4 files. Each mark starts a segment that ends at the next mark, or at the
 * video duration for the last one. Segments marked for writing are cropped per track into a new
 * Movie, built with mp4parser's DefaultMp4Builder and written to a file from the
 * OutputFileProvider. Write errors are collected as messages, not thrown. Progress is reported
 * after each segment, and the listener can stop the loop. The cropped tracks are closed after all
 * writing ends.
 */
package com.cm55.ve.cutter;

import com.coremedia.iso.boxes.Container;
import com.google.inject.Singleton;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;

@Singleton
public class MovieCutter {
    
    /**
     * マークに従って各ファイルを書き出す。
     * @return エラーメッセージ一覧。エラーが無ければnull
     */
    public List<String> writeCuts(
        MovieTracks tracks, CutMark []cutMarks, OutputFileProvider outFileProvider, ProgressListener progress) {
      
      List<String> errors = new ArrayList<>();
      
      List<Movie> movies = new ArrayList<>();
      for (int i = 0; i < cutMarks.length; i++) {
        
        CutMark currMark = cutMarks[i];
        
        double startTime = currMark.time;
        double endTime;
        // Example: marks at 0, 10 and 25 with a 40-second video give segments 0-10, 10-25 and
        // 25-40. Marks are taken in array order, so they should ascend.
        if (i + 1 < cutMarks.length) {
          endTime = cutMarks[i+1].time;
        } else {
          endTime = tracks.getVideoInfo().duration;
        }
        
        // A mark with shouldWrite false still uses up its range, so the time up to the next mark
        // is dropped.
        if (currMark.shouldWrite) {
          Movie movie = createMovie(tracks, startTime, endTime, i + 1 == cutMarks.length);
          movies.add(movie);
          
          // A file is requested only for written segments, one per segment.
          File outFile = outFileProvider.getFile();
          
          String error = writeMovie(movie, outFile);
          // A failed write is recorded as "fileName:message", and the loop goes on with the next
          // segment.
          if (error != null) errors.add(outFile.getName() + ":" + error);
        }
        // Reports the segment end in source seconds, also for skipped segments. A false return
        // stops here and leaves the later marks unprocessed.
        boolean cont = progress.onProgress(endTime);
        if (!cont) break;
      }
      
      // Closes the CroppedTrack wrappers of every written segment. An IOException on one track is
      // printed and does not stop the others.
      for (Movie movie: movies) {
        for (Track track: movie.getTracks()) try {
          track.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
      // Returns null rather than an empty list when every write succeeded.
      if (errors.size() == 0) return null;
      return errors;
    }
    
    /**
     * 新しいMovieをつくる。
     * この関数は、現在の音声・動画トラックそれぞれに対し、切断位置をトラック各のサンプルインデックスに変換する。
     * @param start 開始位置
     * @param end 終了位置
     * @param last 最後の部分ならば、各トラックの最後のサンプルまで含める
     * @return 新しいMovie
     */
    public Movie createMovie(MovieTracks tracks, double start, double end, boolean last) {
      log("createMovie() start");
      
      Movie dstMovie = new Movie();
      for (TrackInfo info: tracks.getTrackInfos()) {
        // Both times are converted in one pass. Each track gets its own indices because sample
        // durations differ between tracks.
        int [] indices = info.findIndices(new double []{start, end});
        // CroppedTrack's end is exclusive, so the last segment ends at the sample count.
        long endIndex = last ? info.track.getSamples().size() : indices[1];
        dstMovie.addTrack(new CroppedTrack(info.track, indices[0], endIndex));
      }
      
      log("createMovie() end");
      return dstMovie;
    }
    
    public String writeMovie(Movie mv, File dstFile) {
      Container out;
      {
        log("build() start");
        // The build runs outside the try block, so an exception here reaches the caller instead of
        // becoming a returned message.
        out = new DefaultMp4Builder().build(mv);
        log("build() end");
      }
      
      WritableByteChannel fc = null;
      FileOutputStream fos = null;
      try {
        // FileOutputStream truncates an existing file, so an earlier output at the same path is
        // overwritten.
        if (!dstFile.exists()) dstFile.createNewFile(); 
        fos = new FileOutputStream(dstFile);
        fc = fos.getChannel();
        log("writeContainer() start");
        out.writeContainer(fc);
        log("writeContainer() end");
        // null means success. On failure the exception's message is returned.
        return null;
      } catch(Exception ex) {
        ex.printStackTrace();
        return ex.getMessage();
      } finally {
        // Errors while closing are ignored, and each close is tried separately.
        if (fc != null)  try { fc.close(); } catch (IOException ex) { }
        if (fos != null)  try { fos.close(); } catch (IOException ex) { }
      }
    }
    
    /** ログ出力（現在は何もしない） */
    private void log(String msg) {
    }
}
