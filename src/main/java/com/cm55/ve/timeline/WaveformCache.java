/*
 * Supplies a resampled audio waveform for a media file. It reads a cache file when one matches;
 * otherwise it extracts the audio to a temporary file, resamples it and saves the result to the
 * cache. loadBlocking only reads the cache. loadAsync reports each outcome through the handler: a
 * hit, a new waveform, or null for failure. A cached waveform counts only if its sample rate
 * equals SAMPLE_COUNT, and each hit updates the file's modified time.
 */
package com.cm55.ve.timeline;

import com.cm55.fx.Callback;
import com.cm55.fx.Dialogs;
import com.cm55.ve.audio.AudioExtractor;
import com.cm55.ve.audio.ResampledAudio;
import com.cm55.ve.audio.ResampledAudio.ResampledAudioCache;
import com.cm55.ve.cache.WaveformFileFactory;
import com.google.inject.ImplementedBy;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;

import javafx.scene.Node;

/**
 * 音声波形を取得する。
 * <p>キャッシュまたは、メディアファイルから変換する。
 *
 */
@ImplementedBy(WaveformCache.WaveformCacheImpl.class)
public interface WaveformCache {
  
  ResampledAudio loadBlocking(File mp4File, WaveformFileFactory fileFactory);
  
  void loadAsync(File mp4File, WaveformFileFactory fileFactory, Node node, Callback<ResampledAudio> handler);

  /**
   * 音声の波形。
   * <p>音声トラックから波形を取得してキャッシュを管理する。
   *
   */
  @Singleton
  public class WaveformCacheImpl implements WaveformCache {

    private static final String FILE_PREFIX = "waveform-";
    private static final String TEMP_SUFFIX = ".tmp";
    /**
     * Passed to resample and required as the cached sample rate; it equals
     * Scales.PIXELS_PER_SECOND, so WaveformGraph indexes samples by pixel.
     */
    private static final int SAMPLE_COUNT = 50;

    // 音声のエクスポート
    @Inject
    private AudioExtractor extractor;

    // 音声ファイルの読み取り
    @Inject
    private ResampledAudioCache audioCache;

    /**
     * 音声波形をキャッシュから読み取る。
     * @param mp4File メディアファイル
     * @param fileFactory 一時ファイルフォルダ
     * @return 音声波形。無い場合はnull。
     */
    @Override
    public ResampledAudio loadBlocking(File mp4File, WaveformFileFactory fileFactory) {
      File waveformFile = fileFactory.getWaveformFile(mp4File);
      // No cache location for this media means no waveform.
      if (waveformFile == null) return null;
      return readCachedWaveform(waveformFile);
    }
    
    /**
     * 音声波形を非同期で取得する。
     * <p>キャッシュがあればそれを読み取る。無い場合は変換して保存する。
     * <p>終了したらコールバックされる。
     */
    @Override
    public void loadAsync(File mp4File, WaveformFileFactory fileFactory, Node node, Callback<ResampledAudio> handler) {
      File waveformFile = fileFactory.getWaveformFile(mp4File);
      if (waveformFile == null) {
        handler.callback(null);
        return;
      }

      // キャッシュから読み取り
      ResampledAudio cached = readCachedWaveform(waveformFile);
      if (cached != null) {
        handler.callback(cached);
        return;
      }

      // 抽出先の一時ファイル
      fileFactory.cleanup();
      File tempWaveFile = fileFactory.createFile();

      // From here the handler is called inside the extractor's callback; a false value reports
      // failed extraction and is answered with null.
      extractor.extractAudio(node, mp4File, tempWaveFile, value->{
        if (!value) {
          handler.callback(null);
          return;
        }
        try {

          // WaveFormを読み取る。
          ResampledAudio wavBytes = audioCache.resample(tempWaveFile, SAMPLE_COUNT);
          if (wavBytes == null) {
            handler.callback(null);
            return;
          }

          // キャッシュファイルに保存する
          File cacheFile = fileFactory.getFile(waveformFile.getName());
          audioCache.save(wavBytes, cacheFile);
          handler.callback(wavBytes);  
        } catch (Exception ex) {
          // Any exception is shown in an error dialog with no owner and answered with null.
          Dialogs.showError(null, ex.getMessage());
          handler.callback(null);
          return;
        } finally {
          // Runs on every path after a successful extraction, including a null resample and
          // exceptions.
          tempWaveFile.delete();
        }
      });
    }    

    // キャッシュから読み取る
    private ResampledAudio readCachedWaveform(File waveformFile) {
      ResampledAudio wavBytes = audioCache.load(waveformFile);
      if (wavBytes != null && wavBytes.getSampleRate() == SAMPLE_COUNT) {
        // Marks the cache file as recently used.
        waveformFile.setLastModified(System.currentTimeMillis());
        return wavBytes;
      }
      return null;
    }
  }
}
