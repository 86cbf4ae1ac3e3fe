/*
 * Holds the stored encrypted license string and a singleton manager that loads it lazily, decrypts
 * it with LicenseCrypto and caches the parsed LicenseInfo. The store is read once, and decryption
 * is retried on each call while no valid info is cached.
 */
package com.cm55.ve.license;

import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Serializer;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Serialized(version=-8391027554115102003L)
public class LicenseData {

  public String encrypted = "";


  @Singleton
  public static class LicenseDataProvider extends Serializer<LicenseData> {
    public LicenseDataProvider() { super(LicenseData.class); }
  }

  @Singleton
  public static class LicenseManager {
    @Inject private LicenseDataProvider store;
    @Inject private LicenseCrypto crypto;
    private LicenseData data;
    private LicenseInfo info;

    public String getEncrypted() {
      load();
      return data.encrypted;
    }

    /**
     * getInfo does not call load, so it returns only what an earlier isLicensed or getEncrypted
     * call cached.
     */
    public LicenseInfo getInfo() { return info; }

    public boolean isLicensed() {
      load();
      return (info != null && info.email != null);
    }

    public void setEncrypted(String encrypted) {
      load();
      // Clearing info makes the next load decrypt the new string.
      info = null;
      data.encrypted = encrypted;
      store.save(data);
    }

    private void load() {
      if (data == null) data = store.load();
      if (info == null) {
        String decrypted = crypto.decrypt(data.encrypted);
        if (decrypted != null) {
          info = new LicenseInfo(decrypted);
          if (info.email == null) info = null;
        }
      }
    }
  }
}
