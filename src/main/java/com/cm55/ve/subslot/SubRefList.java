/*
 * Holds a reference subtitle list that is only read. On each media time tick it collects the text
 * of the slots overlapping a window around the current time. The window reaches marginBefore
 * seconds back and marginAfter seconds ahead, and setting either margin recomputes at once. Each
 * result becomes a RefEvent with the current slot index, or -1 in a gap, plus the joined text. It
 * is posted to listeners on the FX thread only when it differs from the last one. Instances must
 * come from the factory, so that attach registers the time listener.
 */
package com.cm55.ve.subslot;

import com.cm55.fx.Callback;
import com.cm55.fx.CallbackHub;
import com.cm55.fx.Channel;
import com.cm55.fx.ItemList;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.search.SubFile;
import com.cm55.ve.search.SubtitleFileLoader;
import com.cm55.ve.search.TextSlot;
import com.cm55.ve.search.TimeSlotCache;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.application.Platform;

public interface SubRefList {

	int getMarginBefore();
	
	void setMarginBefore(int value);
	
	int getMarginAfter();
	
	void setMarginAfter(int value);

	ItemList<TextSlot> getSlots();
	
	void loadFile(File file) throws IOException;
	
	File getFile();
	
	void addListener(Callback<RefEvent> listener);
	
	void clear();
	
	@Singleton
	public static class SubRefListFactory {
		
		@Inject
		private Provider<SubRefListImpl> provider;
		
		public SubRefList create(AppEnvironment environ) {
			SubRefListImpl impl = provider.get();
			impl.attach(environ);
			return impl;
		}
	}

	public static class RefEvent {
		
		public final int index;
		public final String text;
		
		public RefEvent(int index, String text) {
			this.index = index;
			this.text = text;
		}
		
		@Override
		public boolean equals(Object o) {
			// Equality on index and text lets updateRefs drop repeated results.
			if (!(o instanceof RefEvent)) return false;
			RefEvent that = (RefEvent)o;
			return index == that.index && Objects.equals(text, that.text);
		}
	}
	
	class SubRefListImpl implements SubRefList {

		private CallbackHub listeners = new CallbackHub();
		private Channel<RefEvent> listenerChannel = new Channel<>();

		private MediaControl clock;
		private ItemList<TextSlot> slots = new ItemList<TextSlot>();
		private TimeSlotCache finder = new TimeSlotCache(slots);

		private int marginBefore, marginAfter;
		@Inject private SubtitleFileLoader subFileLoader;
		private AppEnvironment environment;
		@Inject private SlotListFactory slotListFactory;
		private File file;
		
		private void attach(AppEnvironment environ) {
			this.environment = environ;
			this.clock = environ.mediaControl;
			// Every clock tick recomputes the window.
			clock.addTimeListener(time->{
				updateRefs(time);
			});
		}

		
		@Override
		public void loadFile(File file) throws IOException {
			SubFile subFile = subFileLoader.load(environment, file, slotListFactory);
			// The file is recorded even when loading yields no SubFile.
			this.file = file;
			slots.clear();
			// An empty file gives no SubFile and leaves the list empty.
			if (subFile != null) slots.addAll(subFile.getSubSlots());
			updateRefs(clock.getTime());
		}
		
		@Override
		public void clear() {
			file = null;
			slots.clear();
		}
		
		@Override
		public File getFile() {
			return file;
		}
		
		private void refresh() {
			updateRefs(clock.getTime());
		}
		
		private void updateRefs(long currentTime) {
			// When found, hit.index is the slot at the current time; otherwise it is the next slot
			// after the time.
			TimeSlotCache.CacheHit hit = finder.lookup(currentTime);
			int index = hit.index;

			// margin time range
			long marginStart = currentTime - marginBefore * 1000;
			// At 60000 ms with both margins at 5, the window is 55000 to 65000.
			long marginEnd = currentTime + marginAfter * 1000;

			// now pick up slots
			// we pick up slots whose time slot intersects with our margin.

			List<TextSlot> pickedList = new ArrayList<>();
			// before elements
			for (int i = index - 1; i >= 0; i--) {
				// Walks backwards until a slot ends at or before the window start, and inserts at
				// the front to keep time order.
				TextSlot subSlot = slots.get(i);
				if (marginStart >= subSlot.getTimeSpan().getEnd()) {
					break;
				}
				// overlaps with marginTime
				pickedList.add(0, subSlot);
			}

			// after elements
			for (int i = index; i < slots.size(); i++) {
				// Slots 50000-54000, 56000-58000, 61000-63000 and 66000-67000 at 60000 ms give
				// index 2. Slots 1 and 2 are picked, and the event index is -1.
				TextSlot subSlot = slots.get(i);
				if (subSlot.getTimeSpan().getStart() >= marginEnd) {
					break;
				}

				pickedList.add(subSlot);
			}


			StringBuilder s = new StringBuilder();
			for (TextSlot subSlot: pickedList) {
				// Contents are joined with no separator.
				s.append(subSlot.getContent());
			}
			String text = s.toString();

			// In a gap no slot is current, so the event carries -1.
			RefEvent thisEvent = new RefEvent(hit.found ? index : -1, text);
			// An unchanged result is not posted again.
			if (Objects.equals(lastEvent, thisEvent)) return;
			lastEvent = thisEvent;
			// This is posted later on the FX thread with the event of this tick.
			Platform.runLater(()->listeners.fire(listenerChannel, thisEvent));
		}

		private RefEvent lastEvent;


		@Override
		public int getMarginBefore() {
			return marginBefore;
		}

		@Override
		public void setMarginBefore(int value) {
			marginBefore = value;
			// Recomputes at the current time, so a new margin takes effect without waiting for a
			// tick.
			refresh();
		}

		@Override
		public int getMarginAfter() {
			return marginAfter;
		}

		@Override
		public void setMarginAfter(int value) {
			marginAfter = value;
			refresh();
		}

		@Override
		public ItemList<TextSlot> getSlots() {
			return slots;
		}

		@Override
		public void addListener(Callback<RefEvent> listener) {
			listeners.listen(listenerChannel, listener);
		}

	}

}
