/*
 * Parses decrypted license text line by line, keeping the rest of any line that starts with
 * "email:" or "issued:". toString writes lines with the same prefixes.
 */
package com.cm55.ve.license;

public class LicenseInfo {
  public String filler = "Sample Software Co., Ltd. 2016. Programmed by Jane Doe.";
  public String email;
  public String issued;

  public LicenseInfo(String email, String issued) {
    this.email = email;
    this.issued = issued;
  }

  public LicenseInfo(String plainLines) {
    for (String line: plainLines.split("\n")) {
      if (line.startsWith("email:")) {
        email = line.substring(6);
      } else if (line.startsWith("issued:")) {
        issued = line.substring(7);
      }
    }
  }

  @Override
  public String toString() {
    return
        "filler:" + filler + "\n" +
        "email:" + email + "\n" +
        "issued:" + issued + "\n";
  }


}
