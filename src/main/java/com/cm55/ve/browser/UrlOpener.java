/*
 * Contract for showing a URL: call prepare with a node that owns any dialogs, then open.
 */
package com.cm55.ve.browser;

import javafx.scene.Node;

public interface UrlOpener {

  /** ドライバの準備をする。 */
  public boolean prepare(Node dialogReference);

  /** URLを表示する */
  public boolean open(String url);
  
}
