/*
 * Shows the free-version notice in a dialog whenever the license manager reports no valid license,
 * and does nothing otherwise.
 */
package com.cm55.ve.license;

import com.cm55.fx.Dialogs;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javafx.scene.Node;

@Singleton
public class LicenseNotice {

  @Inject private LicenseData.LicenseManager setting;

  public void warnIfUnlicensed(Node node) {
    if (setting.isLicensed()) return;
    Dialogs.showMessage(node, "Free Version .. Every time you'll see this message when you write some file.\n\nフリーバージョンです。書き込み時に毎回このメッセージが表示されます。ご了承ください。");
  }
}
