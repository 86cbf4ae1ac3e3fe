/*
 * Display side of a SubFile: SubFile registers one Refresher per slot and calls refresh when its
 * offset changes.
 */
package com.cm55.ve.search;

/**
 * 字幕ファイルの表示インタフェース
 */
public interface SubFileView {
  void addSlotView(Refresher slotView);
  void removeSlotView(Refresher slotView);
  void refresh();
}
