package com.cm55.ve.subslot;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.search.SubtitleViewFactory;

/**
 * {@link SlotListView}を作成するファクトリ。
 */
public interface SlotListFactory extends SubtitleViewFactory {
	/**
	 * SlotListViewを作成する。
	 */
	SlotListView createSlotList(AppEnvironment environ);
}
