/*
 * Reads a wav file's RIFF chunks up to the sample data, then hands out samples as doubles frame by
 * frame. The constructor leaves the stream at the first data byte and closes the stream itself if
 * the header is rejected; after that the caller must call close.
 */
package com.cm55.ve.audio;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 16ビットPCMのwavファイルを読む。fmt、data以外のチャンクは読み飛ばす。
 */
public class WavReader {

  private final DataInputStream in;
  private int sampleRate;
  private int numChannels;
  private int bitsPerSample;
  private long numFrames;
  private long framesLeft;

  private WavReader(File file) throws IOException {
    in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
    try {
      readHeader();
    } catch (IOException ex) {
      in.close();
      throw ex;
    }
  }

  public static WavReader open(File file) throws IOException {
    return new WavReader(file);
  }

  private void readHeader() throws IOException {
    if (!"RIFF".equals(readTag())) throw new IOException("not a RIFF file");
    readLE(4);
    if (!"WAVE".equals(readTag())) throw new IOException("not a WAVE file");
    while (true) {
      String tag = readTag();
      long size = readLE(4);
      if (tag.equals("fmt ")) {
        int format = (int) readLE(2);
        numChannels = (int) readLE(2);
        sampleRate = (int) readLE(4);
        readLE(4);
        readLE(2);
        bitsPerSample = (int) readLE(2);
        if (format != 1 || bitsPerSample != 16) throw new IOException("not 16-bit PCM");
        // Skips any fmt bytes past the 16 read here, plus the pad byte that follows an odd-sized
        // chunk.
        in.skipBytes((int) (size - 16 + (size & 1)));
      } else if (tag.equals("data")) {
        // ffmpeg writing to a pipe leaves the size unknown (all ones); then the data runs to the end.
        long bytes = size == 0xffffffffL ? Long.MAX_VALUE : size;
        // Each frame is one 2-byte sample per channel, so 4000 bytes in stereo is 1000 frames; the
        // fmt chunk must come first for the channel count to be set.
        numFrames = bytes / (numChannels * 2L);
        framesLeft = numFrames;
        return;
      } else {
        in.skipBytes((int) (size + (size & 1)));
      }
    }
  }

  private String readTag() throws IOException {
    byte[] tag = new byte[4];
    in.readFully(tag);
    return new String(tag, "US-ASCII");
  }

  /**
   * Reads unsigned bytes little-endian: 0x10 then 0x00 gives 16.
   */
  private long readLE(int bytes) throws IOException {
    long value = 0;
    for (int i = 0; i < bytes; i++) value |= ((long) in.readUnsignedByte()) << (8 * i);
    return value;
  }

  public int getSampleRate() { return sampleRate; }

  public long getNumFrames() { return numFrames; }

  public int getNumChannels() { return numChannels; }

  /**
   * Reads up to the given frames as interleaved samples between -1 and 1; returns the frames read,
   * 0 at the end.
   */
  public int readFrames(double[] buf, int frames) throws IOException {
    int read = 0;
    try {
      while (read < frames && framesLeft > 0) {
        for (int c = 0; c < numChannels; c++) {
          // The cast makes the value signed, so 0xFFFF is -1 and 0x8000 is -32768, which maps to
          // exactly -1.0.
          short sample = (short) readLE(2);
          buf[read * numChannels + c] = sample / 32768.0;
        }
        read++;
        framesLeft--;
      }
    } catch (EOFException end) {
      // A file cut short ends reading; a partly read frame is not counted.
      framesLeft = 0;
    }
    return read;
  }

  public void close() throws IOException {
    in.close();
  }

  public void printInfo() {
    System.out.println("channels:" + numChannels + ", rate:" + sampleRate + ", bits:" + bitsPerSample + ", frames:" + numFrames);
  }
}
