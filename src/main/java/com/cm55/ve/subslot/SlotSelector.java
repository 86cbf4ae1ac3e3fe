/*
 * Tracks the current TextSlot and forwards edits on it to SlotEditor. The selection follows the
 * media clock through a time listener and through SubFileManager change events, unless
 * selectLocked has locked it. Editing methods set ignoreTicks, so change events fired during an
 * edit do not reselect by time, and finally resets the flag. setCurrent notifies slot listeners
 * later on the FX thread. attach also attaches the injected editor, so it must run before any
 * other call.
 */
package com.cm55.ve.subslot;

import com.cm55.fx.CallbackHub;
import com.cm55.fx.Callback;
import com.cm55.fx.Channel;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.subslot.SubFileManager.SubFileManagerImpl;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.search.TextSlot;
import com.cm55.ve.search.TimeSlotCache;
import com.google.inject.Inject;

import java.util.Objects;

import javafx.application.Platform;
import javafx.collections.ObservableList;

/**
 * TextSlotの選択状態を管理する。
 * 選択はMediaControlの時刻に従って変化するが、ロック中は変化しない。
 */
public class SlotSelector {

	/**
	 * The channels are static and shared by all instances, while each instance keeps its own
	 * CallbackHub of registrations.
	 */
	private static final Channel<TextSlot> slotListeners = new Channel<>();
	private static final Channel<String> textListeners = new Channel<>();
	private CallbackHub callbacks = new CallbackHub();

	private AppEnvironment environment;
	private MediaControl clock;
	private SubFileManagerImpl subFileManager;
	private TextSlot currentSlot;
	private TimeSlotCache finder;

	@Inject SlotEditor editor;

	public void attach(AppEnvironment environ) {
		environment = environ;
		subFileManager = (SubFileManagerImpl) environ.getByType(SubFileManager.class);
		clock = environ.mediaControl;
		clock.addTimeListener(time->onTimeChanged(time));
		subFileManager.addListener(e->{
			// Skipped while an edit is under way; otherwise a list change reselects the slot at
			// the current time.
			if (ignoreTicks) return;
			onTimeChanged(clock.getTime());
		});
		editor.attach(environ);
		// Looks up the same list object that the manager owns, so the cache sees every edit.
		finder = new TimeSlotCache(subFileManager.getSlots());
	}

	public void addSlotListener(Callback<TextSlot> callback) {
		callbacks.listen(slotListeners, callback);
	}

	public void addTextListener(Callback<String> callback) {
		callbacks.listen(textListeners, callback);
	}

	public TextSlot getCurrentSlot() {
		return currentSlot;
	}

	/**
	 * Only onTimeChanged checks this; explicit selection and navigation still change the current
	 * slot.
	 */
	private boolean locked;

	public void selectLocked(TextSlot subSlot) {
		selectSlot(subSlot);
		locked = true;
	}

	public void unlock() {
		locked = false;
	}

	public void selectSlot(TextSlot subSlot) {
		// Reference equality; selecting the same slot again sends no notification.
		if (currentSlot == subSlot) return;
		setCurrent(subSlot);
	}

	/**
	 * Ignored while locked. Otherwise the slot covering the time, or null in a gap, becomes
	 * current, but only when it differs from the current one.
	 */
	private void onTimeChanged(long time) {
		if (locked) return;
		TimeSlotCache.CacheHit hit = finder.lookup(time);
		TextSlot newSlot;
		if (hit.found) {
			newSlot = subFileManager.getSlots().get(hit.index);
		} else {
			newSlot = null;
		}
		if (!Objects.equals(currentSlot, newSlot)) setCurrent(newSlot);
	}

		private boolean ignoreTicks;

	public TextSlot createSlotFromText(String text) {
		ignoreTicks = true;
		try {
			// Creates a slot only when none is current, and returns null otherwise.
			if (text == null || text.length() == 0 || currentSlot != null) return null;
			TextSlot created = editor.applyText(null, text);
			if (created == null) return null;
			setCurrent(created);
			return currentSlot;
		} finally {
			ignoreTicks = false;
		}
	}

	public void updateText(String text) {
		ignoreTicks = true;
		try {
			// Callers must ensure a slot is current and the text is not empty, or a
			// RuntimeException is thrown.
			if (currentSlot == null || text==null || text.length()== 0) throw new RuntimeException();
			editor.applyText(currentSlot, text);

			// Text listeners get the raw text right away, not through runLater.
			callbacks.fire(textListeners, text);
		} finally {
			ignoreTicks = false;
		}
	}

	public void removeCurrentSlot() {
		ignoreTicks = true;
		try {
			if (currentSlot == null) return;
			// Removal goes through the manager, so the list view and the modified flag are updated
			// as well.
			subFileManager.removeSlot(currentSlot);
			setCurrent(null);
		} finally {
			ignoreTicks = false;
		}
	}

	public void moveSlot(long time) {
		ignoreTicks = true;
		try {
			if (currentSlot == null) return;
			// The requested time is clamped by the editor; the applied value is discarded here.
			editor.moveSlot(currentSlot, time);
		} finally {
			ignoreTicks = false;
		}
	}

	public void setStartTime(long time) {
		ignoreTicks = true;
		try {
			if (currentSlot == null) return;
			editor.setStartTime(currentSlot, time);
		} finally {
			ignoreTicks = false;
		}
	}

	public void setEndTime(long time) {
		ignoreTicks = true;
		try {
			if (currentSlot == null) return;
			editor.setEndTime(currentSlot, time);
		} finally {
			ignoreTicks = false;
		}
	}

	// UI operations

	public void selectPrevious() {
		// With a current slot, its list neighbour is chosen, and the first slot is a no-op. In a
		// gap, hit.index is the next slot, so index minus 1 is the slot before the current time.
		ObservableList<TextSlot> list = subFileManager.getSlots();
		if (currentSlot != null) {
			int index = list.indexOf(currentSlot);
			if (index <= 0) return;
			setCurrent(list.get(index - 1));
		} else {
			TimeSlotCache.CacheHit hit = finder.lookup(clock.getTime());
			if (hit.found) return;
			if (hit.index == 0) return; // no previous.
			setCurrent(list.get(hit.index - 1));
		}
	}
	public void selectNext() {
		// In a gap, hit.index is already the slot after the current time; past the last slot
		// nothing happens.
		ObservableList<TextSlot> list = subFileManager.getSlots();
		if (currentSlot != null) {
			int index = list.indexOf(currentSlot);
			if (index < 0) return;
			if (index >= list.size()-1) return;
			setCurrent(list.get(index + 1));
		} else {
			TimeSlotCache.CacheHit hit = finder.lookup(clock.getTime());
			if (hit.found) return;
			if (hit.index >= list.size()) return; // no more.
			setCurrent(list.get(hit.index));
		}
	}
	public void nudgeStart(int sec) {
		// Moves the whole slot and keeps its length: a start of 12000 with sec -1 requests 11000.
		if (currentSlot == null) return;
		moveSlot(currentSlot.getTimeSpan().getStart() + (sec*1000));
	}
	public void nudgeEnd(int sec) {
		// Changes only the end; the start stays, and the minimum length still applies.
		if (currentSlot == null) return;
		setEndTime(currentSlot.getTimeSpan().getEnd() + (sec*1000));
	}

	private void setCurrent(TextSlot newCurrent) {
		// The posted lambda reads the field when it runs, so listeners receive whichever slot is
		// current at that moment.
		currentSlot = newCurrent;
		// Listeners are notified later on the FX application thread.
		Platform.runLater(()->callbacks.fire(slotListeners, currentSlot));
	}

}
