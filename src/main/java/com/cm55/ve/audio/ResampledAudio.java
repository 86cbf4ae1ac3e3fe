/*
 * Holds a downsampled audio envelope as one unsigned byte per sample (0 to 255), together with its
 * sample rate and gain. ResampledAudioCache computes new envelopes through Resampler and stores
 * them as binary cache files. A cache file holds a fixed four-byte signature, then the sample
 * rate, the length, the gain as a double, and the raw bytes; load expects exactly this order.
 * Accessors expose the bytes as values from 0.0 to 1.0.
 */
package com.cm55.ve.audio;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * 音声を取り扱う。サンプルバイト列が正に取り扱ったデータである。
 */
public class ResampledAudio {

  private static final byte SIGNATURE[] = {(byte) 0x92, (byte) 0xd5, (byte) 0xb3, (byte) 0x19};
  
  /** サンプルレート。サンプル数/秒を表す。 */
  private int sampleRate;
  
  /** ノーマライズされたサンプルのバイト列。値は0-255 */
  private byte[] sampleBytes;

  /** まえもって計算された、ゲイン係数(ノーマライズ最大値）*/
  private double gain;
  
  /**
   * コンストラクタ
   * @param sampleRate サンプルレート。サンプル数／秒
   * @param sampleBytes ノーマライズされ量子化されたサンプルバイト列
   */
  ResampledAudio(int sampleRate, byte[] sampleBytes, double gain) {
    this.sampleRate = sampleRate;
    this.sampleBytes = sampleBytes;
    this.gain = gain;
  }
  
  /** 分かりやすい内容 */
  @Override
  public String toString() {
    return sampleRate + "," + sampleBytes.length  + "," + gain;
  }
  
  /** サンプルレート。サンプル数／秒 */
  public int getSampleRate() {
    return sampleRate;
  }
  
  /** ゲイン：ノーマライズ最大値 */
  public double getGain() {
    return gain;
  }
  
  /** サンプル数（バイト列の長さ） */
  public int getLength() {
    return sampleBytes.length;
  }

  /** 指定位置のサンプルを取得。0.0-1.0に正規化される */
  public double getNormalizedSample(int index) {
    // Out-of-range indices return 0 instead of throwing; e.g. byte 0xFF at index 3 gives 255/255 =
    // 1.0, while index -1 gives 0.
    if (index < 0) return 0;
    if (index >= sampleBytes.length) return 0;
    return (sampleBytes[index] & 0xff) / 255.0;
  }
  
  /** デバッグ用、生サンプルの内容をダンプ */
  public void dumpSamples() {
    for (int i = 0; i < sampleBytes.length; i++) {
      byte b = sampleBytes[i];
      System.out.println("" + i + "," + (int)(b & 0xff));
    }
  }
  
  /** サンプルのヒストグラムを作成 */
  public String buildHistogram() {
    // One counter per byte value; masking with 0xff maps negative Java bytes to 128..255, so every
    // index is in range.
    int[] statistics = new int[256];
    IntStream.range(0, sampleBytes.length)
      .map(i->((int)sampleBytes[i] & 0xff))
      .forEach(i->statistics[i]++);

    // The counter is kept in an array so the lambda can number each bucket in order; output lines
    // run from 000:count to 255:count.
    final int index[] = new int[1];
    return "" + 
      Arrays.stream(statistics)
      .mapToObj(s->(
        String.format("%03d:%d", index[0]++,s) + "\n")).collect(Collectors.joining());
  }
  
  /** audio情報をキャッシュするクラス */
  @Singleton
  public static class ResampledAudioCache {
    @Inject
    private Resampler resampler;
    
    /** wavFileに対応したAudioの取得すなわちresampleの実行 */
    public ResampledAudio resample(File wavFile, int sampleRate) throws Exception {
      return resampler.resampleFile(wavFile, sampleRate);
    }
    
    /** 保存済みを読み込む */
    public ResampledAudio load(File cacheFile) {
      DataInputStream in = null;
      try {
        in = new DataInputStream(new FileInputStream(cacheFile));
        byte[] signature = new byte[SIGNATURE.length];
        in.read(signature);
        if (!Arrays.equals(SIGNATURE, signature)) return null;
        int sampleRate = in.readInt();
        int length = in.readInt();
        double gain = in.readDouble();
        byte[] resampledBytes = new byte[length];
        // readFully throws on a truncated file, and the catch turns that into null.
        in.readFully(resampledBytes);
        return new ResampledAudio(sampleRate, resampledBytes, gain);
      } catch (Exception ex) {
        return null;
      } finally {
        if (in != null) try {in.close();} catch (IOException e) {}
      }
    }
    
    /**
     * Writes the fields in the same order load reads them; the stream is closed in finally even
     * when a write throws.
     */
    public void save(ResampledAudio wavBytes, File cacheFile) throws Exception {
      DataOutputStream out = new DataOutputStream(new FileOutputStream(cacheFile));
      try { 
        out.write(SIGNATURE);
        out.writeInt(wavBytes.sampleRate);
        out.writeInt(wavBytes.sampleBytes.length);
        out.writeDouble(wavBytes.gain);
        out.write(wavBytes.sampleBytes);
      } finally {
        out.close();
      }
    }    
  }

}
