/*
 * Converts a wav file into a ResampledAudio envelope with a given number of samples per second. A
 * first pass with AudioGainAnalyzer yields the gain, and the file is then read through WavReader
 * one second at a time. Each second is reduced to sampleRate peak absolute values, scaled by 255
 * times the gain and clamped to 0..255 as bytes. The reader is closed in a finally block whatever
 * the outcome.
 */
package com.cm55.ve.audio;

import com.google.inject.Singleton;

import java.io.File;

/**
 * wavファイルをエディタのデータ表示用にリサンプルクするリサンプラー。
 * 
 * sampleRate個の音声サンプルバイト列となる。そしてその倍率を持つ。
 */
@Singleton 
public class Resampler {
  
  private static final boolean DEBUG = false;
  
  /** コンストラクタ */
  public Resampler() {
  }
  
  /** リサンプルの実行 */
  public ResampledAudio resampleFile(File srcFile, int sampleRate) throws Exception {
    
    // まず最大値を取得
    AudioGainAnalyzer stats = new AudioGainAnalyzer(srcFile);
    
    // srcwavファイルを読み込み準備
    WavReader wavFile = WavReader.open(srcFile);
    try {
      return resampleWav(wavFile, sampleRate, stats.getGain());
    } finally {
      wavFile.close();
    }
  }
  
  /** WavReaderからリサンプルする */
  private ResampledAudio resampleWav(WavReader srcWavFile, int sampleRate, double gain) throws Exception {
    long srcSampleRate = srcWavFile.getSampleRate(); // wavファイルサンプリングレート
    long srcNumFrames = srcWavFile.getNumFrames(); // これから読み込むwavファイルフレーム数
    int srcNumChannels = srcWavFile.getNumChannels(); // チャンネル数

    // サンプルバイト列の作成
    int numSampleBytes = (int)(((srcNumFrames + srcSampleRate  - 1) / srcSampleRate)  * sampleRate);
    byte[] sampleBytes = new byte[numSampleBytes];
    
    // 読み込み用バッファ
    int srcBufferLength = (int)(srcSampleRate * srcNumChannels);
    double[] srcBuffer = new double[srcBufferLength];

    // リサンプル用バッファ
    double[] resampleBuffer = new double[sampleRate];
    
    int resampleIndex = 0;

    // Each pass covers one second and writes exactly sampleRate bytes at resampleIndex, which fits
    // the rounded-up array size.
    for(long srcFrameIndex = 0; srcFrameIndex < srcNumFrames; srcFrameIndex += srcSampleRate) {

      // wavファイルから1秒読みとる
      int framesRead = srcWavFile.readFrames(srcBuffer, (int)srcSampleRate);
      // Only the frames read this pass count; the rest of the buffer is silence, not the last pass.
      java.util.Arrays.fill(srcBuffer, framesRead * srcNumChannels, srcBuffer.length, 0);

      // srcBufferの絶対値の最大値でダウンサンプルする
      downsample(srcBuffer, resampleBuffer);
      
      // ダウンサンプルしたデータをバイト列に変換
      quantizeInto(resampleBuffer, sampleBytes, resampleIndex, gain);
      resampleIndex += sampleRate;      
    }

    // リサンプルしたデータのバイト値を確認すると最大255のはず
    if (DEBUG) {
      System.out.println(maxByte(sampleBytes));
    }

    return new ResampledAudio(sampleRate, sampleBytes, gain);

  }

  /**
   * Splits srcBuffer into resampleBuffer.length contiguous slices using integer division, so slice
   * sizes differ by at most one and together cover the whole buffer. For example, 2000 values into
   * 50 slots gives slices of 40, and an empty slice yields 0.
   */
  private void downsample(double[] srcBuffer, double[] resampleBuffer) {
    int srcStart = 0;
    for (int resampleIndex = 0; resampleIndex < resampleBuffer.length; resampleIndex++) {
      int srcEnd = ((resampleIndex + 1) * srcBuffer.length / resampleBuffer.length);
      double resampleValue = 0;
      for (int i = srcStart; i < srcEnd; i++) {

        // 最大値を取得
        resampleValue = Math.max(resampleValue, Math.abs(srcBuffer[i]));
      }
      resampleBuffer[resampleIndex] = resampleValue;
      srcStart = srcEnd;
    }
  }
  
  /** リサンプルバッファをバイト値にして、指定バッファにコピーする */
  private void quantizeInto(double[] resampleBuffer, byte[] sampleBytes, int bytesIndex, double gain) {
    for (int i = 0; i < resampleBuffer.length; i++) {
      // For example, a peak of 0.5 with gain 1.5 gives (int)191.25 = 191; results of 256 or more
      // clamp to 255 and negative results to 0.
      int resampledValue = (int)(255.0 * resampleBuffer[i] * gain);
      if (resampledValue < 0) resampledValue = 0; else if (resampledValue >= 256) resampledValue = 255;
      sampleBytes[bytesIndex + i] = (byte)resampledValue;
    }
  }
  
  // bytesの最大値を返す
  private int maxByte(byte[] sampleBytes) {
    int maxValue = 0;
    for (byte b: sampleBytes) {
      maxValue = Math.max(maxValue, (b&0xff));
    }
    return maxValue;
  }
  
  /** テストメイン */
  public static void main(String args[]) {
    File in = new File("c:\\users\\admin\\desktop\\input.inp");
    try {
      
      ResampledAudio wavBytes = new Resampler().resampleFile(in, 50);
      System.out.println("" + wavBytes);
      
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }




}
