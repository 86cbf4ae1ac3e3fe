/*
 * Finds the file's largest sample magnitude and keeps the gain that scales it to 1.0; a peak of
 * 0.5 gives 2.0.
 */
package com.cm55.ve.audio;

import java.io.File;

/**
 * wavファイルの最大振幅を求め、それを1.0にするゲインを得る。
 */
public class AudioGainAnalyzer {

  private final double gain;

  public AudioGainAnalyzer(File file) throws Exception {
    double peak = 0;
    WavReader reader = WavReader.open(file);
    try {
      double[] buf = new double[reader.getSampleRate() * reader.getNumChannels()];
      int frames;
      while ((frames = reader.readFrames(buf, reader.getSampleRate())) > 0) {
        // A short last read fills only frames times channels entries.
        for (int i = 0; i < frames * reader.getNumChannels(); i++) peak = Math.max(peak, Math.abs(buf[i]));
      }
    } finally {
      reader.close();
    }
    // A silent or empty file gives 1.0.
    gain = peak > 0 ? 1.0 / peak : 1.0;
  }

  public double getGain() {
    return gain;
  }
}
