/*
 * Tests waveform data. A hand-built WAV is resampled, and its length, gain and peaks are checked.
 * A ResampledAudio is saved to a cache file and read back, and a file that is not a cache file is
 * read as null.
 */
package com.cm55.ve.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class WaveformRulesTest {

  /** A mono 16-bit WAV with an extra LIST chunk, as ffmpeg writes it. */
  static File wav(int rate, double[] samples) throws Exception {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    for (double s : samples) {
      // Samples in -1..1 are scaled to 16 bits and written low byte first, as WAV requires.
      short v = (short) Math.round(s * 32767);
      data.write(v & 0xff);
      data.write((v >> 8) & 0xff);
    }
    byte[] list = "LIST\4\0\0\0INFO".getBytes("US-ASCII");
    // The size is the 12-byte RIFF header, a 24-byte fmt chunk, the LIST chunk, the 8-byte data
    // header and the samples.
    ByteBuffer b = ByteBuffer.allocate(12 + 24 + list.length + 8 + data.size()).order(ByteOrder.LITTLE_ENDIAN);
    b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVE".getBytes());
    // PCM, one channel, the given rate, rate*2 bytes a second, and 2-byte frames of 16 bits.
    b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
        .putShort((short) 2).putShort((short) 16);
    // Because the LIST chunk sits between fmt and data, the data chunk is not at a fixed offset.
    b.put(list);
    b.put("data".getBytes()).putInt(data.size()).put(data.toByteArray());
    File file = File.createTempFile("wave", ".wav");
    Files.write(file.toPath(), b.array());
    return file;
  }

  @Test
  void resamplesPeaksWithGainAndSilenceAfterTheEnd() throws Exception {
    double[] samples = new double[3000];
    // At 2000 Hz the first 2000 samples are one second of ±0.5, and the last 1000 are silence.
    for (int i = 0; i < 2000; i++) samples[i] = (i % 2 == 0 ? 0.5 : -0.5);
    ResampledAudio audio = new Resampler().resampleFile(wav(2000, samples), 50);
    assertEquals(100, audio.getLength());
    // The asserted gain of 2.0 is what brings the 0.5 peak up to 1.0.
    assertEquals(2.0, audio.getGain(), 0.001);
    assertEquals(1.0, audio.getNormalizedSample(0), 0.01);
    assertEquals(1.0, audio.getNormalizedSample(49), 0.01);
    assertEquals(0.0, audio.getNormalizedSample(50));
    assertEquals(0.0, audio.getNormalizedSample(99));
  }

  @Test
  void cacheFileRoundTripAndForeignFileGivesNull() throws Exception {
    ResampledAudio.ResampledAudioCache cache = new ResampledAudio.ResampledAudioCache();
    ResampledAudio audio = new ResampledAudio(50, new byte[] { 1, (byte) 200, 3 }, 1.5);
    File file = File.createTempFile("waveform-", ".tmp");
    cache.save(audio, file);
    byte[] bytes = Files.readAllBytes(file.toPath());
    assertEquals(0x92, bytes[0] & 0xff);
    assertEquals(4 + 4 + 4 + 8 + 3, bytes.length);
    ResampledAudio loaded = cache.load(file);
    assertEquals("50,3,1.5", loaded.toString());
    // Byte 200 is stored as -56 and must read back unsigned, as 200/255.
    assertEquals(200 / 255.0, loaded.getNormalizedSample(1), 0.0001);
    Files.write(file.toPath(), "not a waveform".getBytes());
    assertNull(cache.load(file));
  }
}
