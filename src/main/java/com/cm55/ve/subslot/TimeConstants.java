package com.cm55.ve.subslot;

/**
 * MIN_SLOT_LENGTH_MS is 3 * 300 = 900 ms; SlotEditor creates no slot in a shorter gap.
 */
public interface TimeConstants {

	/**
	 * Start offset, in milliseconds.
	 */
	public static final long START_OFFSET_MS = 300;

	/**
	 * Minimum length of a TextSlot, in milliseconds.
	 */
	public static final long MIN_SLOT_LENGTH_MS = 3 * 300;

}
