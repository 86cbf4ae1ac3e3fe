/*
 * Encrypts license text with AES in CBC mode with PKCS5 padding, then Base64-encodes and
 * URL-encodes it; decrypt undoes those steps in reverse. Each call builds a fresh Cipher from the
 * same fixed key and IV, so a given input always encrypts to the same output. Any failure comes
 * back as null instead of an exception.
 */
package com.cm55.ve.license;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LicenseCrypto {

  private final static String key="YOUR_16_BYTE_KEY";
  private final static byte[] iv="YOUR_16_BYTE_IV_".getBytes();
  private final static String transformation="AES/CBC/PKCS5Padding";


  /**
   * Breaks the encrypted text into lines of 32 characters, each ending in a newline; a
   * 70-character result becomes lines of 32, 32 and 6 characters.
   */
  public String formatEncrypted(String line) {

    StringBuilder s = new StringBuilder();
    int cnt = 0;
    for (char c: encrypt(line).toCharArray()) {
      s.append(c);
      cnt++;
      if (cnt >= 32) {
        s.append("\n");
        cnt = 0;
      }
    }
    if (cnt != 0) s.append("\n");
    return s.toString();
  }

  public String encrypt(String str) {
    try {
      return doEncrypt(str);
    } catch (Exception ex) {
      return null;
    }
  }

  private String doEncrypt(String originalSource) throws Exception {

    // 暗号化
    Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
    // 暗号化対象文字列をバイト型配列に変換
    byte[] originalBytes = originalSource.getBytes();
    // 暗号化対象のバイト型配列を暗号化
    byte[] encryptBytes = cipher.doFinal(originalBytes);
    // バイト型配列をBASE64Encoderを使って暗号化文字列に変換
    return URLEncoder.encode(Base64.getEncoder().encodeToString(encryptBytes), "UTF-8");
  }
  public String decrypt(String encrypted) {
    // All whitespace is removed first, so the line breaks added by formatEncrypted, or picked up
    // when pasting, never reach the Base64 decoder.
    encrypted = Arrays.stream(encrypted.split("\\s")).collect(Collectors.joining());
    try { return doDecrypt(encrypted); } catch (Exception ex) {return null;}
  }

  private String doDecrypt(String encryptStr) throws Exception {
    // 暗号文字列をバイト型配列に変換
    byte[] encryptBytes =
        Base64.getDecoder().decode(
            URLDecoder.decode(encryptStr.replace("+", "%2B"), "UTF-8"));
    // 復号化
    Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
    // 暗号ファイルバイト型配列を復号化
    byte[] originalBytes = cipher.doFinal(encryptBytes);
    // 復号化したバイト型配列を文字列に変換
    return new String(originalBytes);
  }

  private Cipher createCipher(int mode)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {
    Cipher cipher = Cipher.getInstance(transformation);
    cipher.init(mode, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv));
    return cipher;
  }


}
