/*
 * Owns the edited subtitle slot list and the list view that mirrors it. The factory obtains each
 * instance from a Guice provider and calls attach. attach creates the ItemList and its
 * TimeSlotCache and forwards every list change as a SubFileChanged event. Loading and clearing
 * replace the whole list, rebuild the view, reset the modified flag and fire one more event.
 * Single inserts and removals update the list, the view and the flag together, and markSlotChanged
 * covers span edits that leave the list as it is.
 */
package com.cm55.ve.subslot;

import com.cm55.fx.Callback;
import com.cm55.fx.CallbackHub;
import com.cm55.fx.Channel;
import com.cm55.fx.ItemList;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.search.SubFile;
import com.cm55.ve.search.SubtitleFileLoader;
import com.cm55.ve.search.TextSlot;
import com.cm55.ve.search.TimeSlotCache;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleBooleanProperty;

/**
 * 字幕ファイルと、ファイルから抽出された一連のTextSlotを管理する。
 * 
 * SlotListViewを保持しており、これもここから提供される。
 */
public interface SubFileManager {
	
	/**
	 * Events carry no data, so listeners must query the current slots themselves.
	 */
	void addListener(Callback<SubFileChanged> listener);
	
	public static class SubFileChanged {}
	
	/**
	 * 現在のスロットの一覧。
	 */
	ItemList<TextSlot> getSlots();

	/**
	 * スロットのリストビュー
	 */
	SlotListView getSlotList();
	
	void removeSlotAt(int index);
	
	void clear();
	
	/**
	 * 指定した時刻に存在するスロットを返す。
	 * @param time 時刻
	 */
	TextSlot slotAt(long time);
	
	/**
	 * ファイルを読み込み、該当するスロット一覧を更新する。
	 */
	void loadFile(File file) throws IOException;

	SimpleBooleanProperty modifiedProperty();
	
	/**
	 * SubFileManagerのインスタンスを生成するファクトリー
	 */
	@Singleton
	class SubFileManagerFactory {
		@Inject
		private Provider<SubFileManagerImpl> provider;
		
		/**
		 * attach is private but reachable here, because both classes are nested in SubFileManager.
		 */
		public SubFileManager create(AppEnvironment environ) {
			SubFileManagerImpl impl = provider.get();
			impl.attach(environ);
			return impl;
		}
	}
	
	
	class SubFileManagerImpl implements SubFileManager {

		private CallbackHub listeners = new CallbackHub();
		private Channel<SubFileChanged> changeChannel = new Channel<>();

		private ItemList<TextSlot> slots;
		private TimeSlotCache finder;
		private SlotListView slotList;
		@Inject private SlotListFactory slotListFactory;
		@Inject private SubtitleFileLoader subFileLoader;
		private AppEnvironment environment;
		private void attach(AppEnvironment environ) {
			this.environment = environ;
			this.slots = new ItemList<>();
			this.finder = new TimeSlotCache(slots);
			// Every list change, including each insert and removal, reaches the listeners.
			slots.addChangeListener(change->{
				listeners.fire(changeChannel, new SubFileChanged());
			});
		}

		@Override
		public void addListener(Callback<SubFileChanged> listener) {
			listeners.listen(changeChannel, listener);
		}

		@Override
		public void loadFile(File file) throws IOException {
			SubFile subFile = subFileLoader.load(environment, file, slotListFactory);
			// A null result leaves the previous slots and the view unchanged.
			if (subFile == null) return;
			// setAll runs while the list is suspended, and finally resets it even if setAll
			// throws.
			slots.setSuspended(true);
			try {
				slots.setAll(subFile.getSubSlots());
			} finally {
				slots.setSuspended(false);
			}

			getSlotList().clear();
			getSlotList().addSlots(subFile.getSubSlots().stream().map(subSlot->subSlot.getRefresher()).collect(Collectors.toList()));
			// A freshly loaded file counts as unmodified.
			modifiedProperty().set(false);

			listeners.fire(changeChannel, new SubFileChanged());
		}

		@Override
		public void clear() {
			slots.setSuspended(true);
			try {
				slots.setAll(Collections.EMPTY_LIST);
			} finally {
				slots.setSuspended(false);
			}

			getSlotList().clear();
			modifiedProperty().set(false);

			listeners.fire(changeChannel, new SubFileChanged());
		}

		/**
		 * The caller supplies an index that keeps the time order, as SlotEditor.createSlot does.
		 */
		public void insertSlot(int index, TextSlot subSlot) {
			slots.add(index, subSlot);
			getSlotList().addSlot(subSlot.getRefresher());
			modified.set(true);
		}

		private SimpleBooleanProperty modified = new SimpleBooleanProperty();

		@Override
		public SimpleBooleanProperty modifiedProperty() {
			return modified;
		}

		@Override
		public SlotListView getSlotList() {
			// The view is created lazily on first use and needs the environment that attach
			// stored.
			if (slotList == null) slotList = slotListFactory.createSlotList(environment);
			return slotList;
		}

		@Override
		public ItemList<TextSlot> getSlots() {
			return slots;
		}

		@Override
		public void removeSlotAt(int index) {
			// remove returns the removed slot, so its refresher can be taken out of the view.
			TextSlot subSlot = slots.remove(index);
			getSlotList().removeSlot(subSlot.getRefresher());
			modified.set(true);
		}

		public void removeSlot(TextSlot subSlot) {
			int index = slots.indexOf(subSlot);
			// A slot that is not in the list is ignored.
			if (index >= 0) removeSlotAt(index);
		}

		@Override
		public TextSlot slotAt(long time) {
			return finder.getAt(time);
		}

		public void markSlotChanged() {
			// The slot stays in the list; its new span is already shown, so listeners are only told.
			modified.set(true);
			listeners.fire(changeChannel, new SubFileChanged());
		}

	}

}
