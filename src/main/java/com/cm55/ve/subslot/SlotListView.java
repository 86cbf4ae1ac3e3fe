package com.cm55.ve.subslot;

import com.cm55.ve.search.Refresher;

import java.util.Collection;

/**
 * スロット一覧
 */
public interface SlotListView {

	/**
	 * 1つのスロットを追加する。
	 */
	void addSlot(Refresher refresher);
	
	/**
	 * 複数のスロットを追加する。
	 */
	void addSlots(Collection<Refresher> refreshers);
	
	/**
	 * 指定したスロットを削除する。
	 */
	void removeSlot(Refresher refresher);

	/**
	 * すべてのスロットを削除する。
	 */
	void clear();
}
