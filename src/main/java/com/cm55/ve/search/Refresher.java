/*
 * Lets a slot make its display node redraw after its text or span changes.
 */
package com.cm55.ve.search;

/**
 * 文字列スロットを表示するノードのインターフェイス。文字列をリフレッシュする。
 */
public interface Refresher {
  public void refresh();
}
