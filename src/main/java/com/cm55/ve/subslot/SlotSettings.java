/*
 * Persisted settings for new slots: the initial duration in seconds, which SlotEditor converts to
 * milliseconds when it creates a slot.
 */
package com.cm55.ve.subslot;

import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Serializer;
import com.google.inject.Singleton;

@Serialized(version=-5315018163181877203L)
public class SlotSettings {

	/** Default duration of new sub slot, in seconds. */
	public double initialSlotDuration = 1;
	
	@Override
	public String toString() {
		return "initialSlotDuration:" + initialSlotDuration;
	}
	
	@Singleton
	public static class SlotSettingsFactory extends Serializer<SlotSettings> {
		public SlotSettingsFactory() {
			super(SlotSettings.class);
		}
	}
}
