/*
 * A serialisable map from key names to FunctionKey numbers, created with default bindings for F1
 * to F9. Lookups go through FunctionKey.fromNumber, so an unbound name or an unknown number
 * resolves to NONE.
 */
package com.cm55.ve.subslot;

import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Serializer;
import com.google.inject.Singleton;

import java.util.HashMap;

/**
 * ファンクションキーに割り当て済の機能番号の設定
 */
@Serialized(version=43671126675594202L)
public class KeyMap {

	public HashMap<String, Integer> keyMap = new HashMap<>();

	/**
	 * Defaults: F2 goes back 1 second and F3 forward 1 second, while F10 and above stay unbound
	 * until bind is called.
	 */
	public KeyMap() {
		keyMap.put("F1", FunctionKey.PLAY_PAUSE.number);
		keyMap.put("F2", FunctionKey.TIME_BACK_1S.number);
		keyMap.put("F3", FunctionKey.TIME_FWD_1S.number);
		keyMap.put("F4", FunctionKey.EXPAND_ELEM_1S.number);
		keyMap.put("F5", FunctionKey.SHRINK_ELEM_1S.number);
		keyMap.put("F6", FunctionKey.ELEM_BACK_1S.number);
		keyMap.put("F7", FunctionKey.FOCUS_PREV_ELEM.number);
		keyMap.put("F8", FunctionKey.FOCUS_NEXT_ELEM.number);
		keyMap.put("F9", FunctionKey.MAXIMIZE_MOVIE.number);
	}
	
	/**
	 * The constructor fills in the defaults first; they are then replaced by a copy of this map,
	 * so later binds do not affect the original.
	 */
	public KeyMap copy() {
		KeyMap newly = new KeyMap();
		newly.keyMap = new HashMap<>(keyMap);
		return newly;
	}
	
	public FunctionKey functionFor(String keyName) {
		Integer number = keyMap.get(keyName);
		// An unbound name falls back to 0, which is NONE.
		if (number == null) number = FunctionKey.NONE.number;
		return FunctionKey.fromNumber(number);
	}
	
	public void bind(String keyName, FunctionKey function) { 
		// A null function leaves any existing binding unchanged.
		if (function == null) return;
		keyMap.put(keyName, function.number);
	}
	
	@Singleton
	public static class KeyMapFactory extends Serializer<KeyMap> {
		public KeyMapFactory() {
			super(KeyMap.class);
		}
	}
}
