/*
 * Classifies a file as MP4, MP3 or UNKNOWN from its first bytes; a file that cannot be opened or
 * read also gives UNKNOWN.
 */
package com.cm55.ve.util;

import com.google.inject.Singleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * ファイルの種類。内容の先頭から判定する。
 */
public enum FileType {
  MP4, MP3, UNKNOWN;

  @Singleton
  public static class Detector {
    /** MP4 has an "ftyp" box first; MP3 starts with an ID3 tag or a frame sync. */
    public FileType detect(File file) {
      byte[] head = new byte[12];
      int read;
      try (FileInputStream in = new FileInputStream(file)) {
        // One read may return fewer than 12 bytes, or -1 for an empty file, so each check below
        // first tests how many bytes came in.
        read = in.read(head);
      } catch (IOException ex) {
        return UNKNOWN;
      }
      if (read >= 8 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') return MP4;
      if (read >= 3 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') return MP3;
      // The masks test all bits of byte 0 and the top three bits of byte 1.
      if (read >= 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0) return MP3;
      return UNKNOWN;
    }
  }
}
