/*
 * Opens URLs in the system's default browser through AWT Desktop; no driver is involved, so
 * prepare always returns true.
 */
package com.cm55.ve.browser;

import com.google.inject.Singleton;

import java.awt.Desktop;
import java.net.URI;

import javafx.scene.Node;

/** ブラウザ表示 */
@Singleton
public class DesktopBrowser implements UrlOpener {

  private static Desktop desktop = Desktop.getDesktop();

  @Override
  public boolean prepare(Node dialogReference) {
    return true;
  }

  /** 表示させる。 */
  @Override
  public boolean open(String url) {
    try {
      // Malformed URLs and browse failures are printed and reported as false.
      URI uri = new URI(url);
      desktop.browse(uri);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
}
