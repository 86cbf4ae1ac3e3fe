/*
 * Edits the TextSlot list owned by SubFileManagerImpl. It creates a slot at the current media
 * time, replaces a slot's text, deletes the slot when the text is empty, and moves or resizes it.
 * Every time change is clamped by availableSpan to the gap between the neighbouring slots and the
 * media duration, and resizes also keep MIN_SLOT_LENGTH_MS. attach must run before any edit,
 * because it caches the shared slot list and builds a TimeSlotCache over it. Changes go through
 * the manager, so its modified flag and listeners see them.
 */
package com.cm55.ve.subslot;

import com.cm55.ve.util.TimeSpan2;

import com.cm55.fx.ItemList;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.subslot.SlotSettings.SlotSettingsFactory;
import com.cm55.ve.subslot.SubFileManager.SubFileManagerImpl;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.search.TextSlot;
import com.cm55.ve.search.TextSlot.TextSlotBuilder;
import com.cm55.ve.search.TextSlot.TextSlotFactory;
import com.cm55.ve.search.TimeSlotCache;
import com.cm55.ve.util.TimeSpan;
import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Editing logic
 */
public class SlotEditor {

	private AppEnvironment environment;

	private MediaControl clock;
	private SubFileManagerImpl subFileManager;
	private ItemList<TextSlot> slots;
	private TimeSlotCache finder;
	@Inject private SlotListFactory slotListFactory;
	@Inject private TextSlotFactory textSlotFactory;
	@Inject private SlotSettingsFactory slotSettingsFactory;

	public void attach(AppEnvironment environ) {
		this.environment = environ;
		this.clock = environ.mediaControl;
		this.subFileManager = (SubFileManagerImpl) environ.getByType(SubFileManager.class);
		this.slots = subFileManager.getSlots();
		this.finder = new TimeSlotCache(slots);
	}

		// set text.

	public TextSlot applyText(TextSlot subSlot, String text) {
		// Null or empty text deletes the slot and returns null, even when subSlot is null.
		if (text == null || text.length() == 0) {
			subFileManager.removeSlot(subSlot);
			return null;
		}
		// The text is split into lines before branching, so new and existing slots get the same
		// line list.
		List<String> lines = parseLines(text);

		if (subSlot == null)  {
			// create new
			return createSlot(lines);
		}

		// Existing slots are updated in place; only the modified flag is set, because the list
		// itself does not change.
		subSlot.setLines(lines);
		subFileManager.modifiedProperty().set(true);
		return subSlot;
	}

	/**
	 * Splits on any line terminator, and a trailing newline does not add an empty last line. A
	 * StringReader never really fails, so the catch stays empty.
	 */
	private List<String> parseLines(String text) {
		BufferedReader reader = new BufferedReader(new StringReader(text));
		List<String> lines = new ArrayList<>();

		for (;;) {
			String line = null;
			try {
				line = reader.readLine();
			} catch (IOException e) {}
			if (line == null) break;

			lines.add(line);
		}
		return lines;
	}

	/**
	 * If a slot already covers the current time, that slot is returned without its lines changed.
	 */
	private TextSlot createSlot(List<String> lines) {

		long mediaTime = clock.getTime();


		// When no slot is found, hit.index serves as the insertion point that keeps the list in
		// time order.
		TimeSlotCache.CacheHit hit = finder.lookup(mediaTime);
		if (hit.found) {
			// Already, there is slot.
			return slots.get(hit.index);
		}

		// Now, you can create new entry
		TimeSpan availTimeSpan = availableSpan(hit.index, true);
		// A gap shorter than 900 ms cannot take a new slot, so null is returned.
		if (availTimeSpan.getLength() < TimeConstants.MIN_SLOT_LENGTH_MS)  {
			// could not create.
			return null;
		}



		// Settings are reloaded for each creation and converted from seconds: 1.0 gives 1000 ms.
		long initialSlotDuration = (long)(slotSettingsFactory.load().initialSlotDuration * 1000);
		long slotDuration = Math.min(initialSlotDuration, availTimeSpan.getLength());
		// The slot ends 100 ms after the current time. At 10000 ms with a 1000 ms duration, it
		// starts at 9100. With an available span of 9500 to 20000, the start moves to 9500. With a
		// span of 0 to 10050, the end would be 10100, so the start becomes 9050.
		long slotStartTime = mediaTime - slotDuration + 100L;
			// ここで範囲外の場合は両端の時刻にあわせる

		if (slotStartTime < availTimeSpan.getStart()) {
			// 左オーバー、有効期間の左端に合わせる
			slotStartTime = availTimeSpan.getStart();
		} else if (availTimeSpan.getEnd() < slotStartTime + slotDuration) {
			// 右オーバー、有効期間の右端に合わせる
			slotStartTime = availTimeSpan.getEnd() - slotDuration;
		}

		TextSlotBuilder builder = textSlotFactory.create(
			environment, TimeSpan2.ofDuration(slotStartTime, slotDuration), slotListFactory);
		builder.addLines(lines);
		TextSlot subSlot = builder.build();
		// It is inserted at the lookup index so the list stays sorted by time.
		subFileManager.insertSlot(hit.index, subSlot);

		return subSlot;
	}



	/**
	 * Keeps the slot's length and returns the start actually applied. A slot not in the list is
	 * left untouched, and the request is returned as is.
	 */
	public long moveSlot(TextSlot subSlot, long newStartTime) {

		int index = slots.indexOf(subSlot);
		if (index < 0) return newStartTime;

		TimeSpan slotTimeSpan = subSlot.getTimeSpan();
		TimeSpan availTimeSpan = availableSpan(index, false);

		// Clamped to the gap. With a span of 5000 to 12000 and a length of 2000, a request of
		// 11000 becomes 10000.
		newStartTime = Math.max(availTimeSpan.getStart(), newStartTime);
		newStartTime = Math.min(availTimeSpan.getEnd() - slotTimeSpan.getLength(), newStartTime);


		subSlot.setSpan(TimeSpan2.ofDuration(newStartTime, slotTimeSpan.getLength()));
		subFileManager.markSlotChanged();

		return newStartTime;
	}


	/**
	 * The end stays fixed; the start is clamped between the previous slot's end and end minus 900
	 * ms.
	 */
	public long setStartTime(TextSlot subSlot, long newStartTime) {

		int index = slots.indexOf(subSlot);
		if (index < 0) return newStartTime;

		TimeSpan slotTimeSpan = subSlot.getTimeSpan();
		TimeSpan availTimeSpan = availableSpan(index, false);

		newStartTime = Math.max(availTimeSpan.getStart(), newStartTime);
		newStartTime = Math.min(newStartTime, slotTimeSpan.getEnd() - TimeConstants.MIN_SLOT_LENGTH_MS);

		subSlot.setSpan(TimeSpan2.ofRange(newStartTime, slotTimeSpan.getEnd()));
		subFileManager.markSlotChanged();

		return newStartTime;
	}

	/**
	 * The start stays fixed; with a start of 4000, a requested end of 4200 becomes 4900, the
	 * minimum length.
	 */
	public long setEndTime(TextSlot subSlot, long newEndTime) {

		int index = slots.indexOf(subSlot);
		if (index < 0) return newEndTime;

		TimeSpan slotTimeSpan = subSlot.getTimeSpan();
		TimeSpan availTimeSpan = availableSpan(index, false);

		newEndTime = Math.min(availTimeSpan.getEnd(), newEndTime);
		newEndTime = Math.max(newEndTime, slotTimeSpan.getStart() + TimeConstants.MIN_SLOT_LENGTH_MS);

		subSlot.setSpan(TimeSpan2.ofRange(slotTimeSpan.getStart(), newEndTime));
		subFileManager.markSlotChanged();

		return newEndTime;
	}

	/**
	 * 有効な時刻範囲は引数で指定したもの<bold>以外の</bold>両隣のデータから算出する。
	 * insertionの場合は挿入を考慮し次のもの、そうでない場合はひとつ先を対象にする。
	 *
	 * insertion=true
	 *   ... [index-1] [index] [index+1] ...
	 *
	 * insertion=false
	 *   ... [index-1] [index(this)] [index+1] [index+2]...
	 *
	 */
	private TimeSpan availableSpan(int index, boolean insertion) {
		// The first slot may start at 0, and the last may extend to the media duration.
		long startTimeLimit = 0;
		if (0 < index) {
			TextSlot previous = slots.get(index-1);
			startTimeLimit = previous.getTimeSpan().getEnd();
		}

		long endTimeLimit = clock.getDuration();
		// For an insertion, index is the insertion point, so the slot currently at index is the
		// next one.
		if (insertion) { // next element of insertion point
			if (index < slots.size()) {
				TextSlot next = slots.get(index);
				endTimeLimit = next.getTimeSpan().getStart();
			}
		} else { // next element
			if (index < slots.size() - 1) {
				TextSlot next = slots.get(index+1);
				endTimeLimit = next.getTimeSpan().getStart();
			}
		}

		return TimeSpan2.ofRange(startTimeLimit, endTimeLimit);
	}


}
