/*
 * Defines a fixed catalogue of numbered editor actions, each with a label, an action run against
 * an AppEnvironment, and a playable flag. The static block checks that every number in ALL is
 * unique, so a duplicate makes class initialisation fail, and then builds a number-to-key map.
 * fromNumber turns a stored number back into its key and falls back to NONE for numbers it does
 * not know. Stored numbers from a key map can therefore never resolve to null.
 */
package com.cm55.ve.subslot;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.media.MediaScreen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * ファンクションキー
 */
public class FunctionKey {
	
	public final int number;
	public final String label;
	public  final FunctionAction action;
	/**
	 * When true, FunctionKeyHandler.runPlayableKey may run this key; the media transport keys and
	 * MAXIMIZE_MOVIE set it.
	 */
	public final boolean playable;
	
	public FunctionKey(boolean playable, int number, String label, FunctionAction action) {
		this.number = number;
		this.label = label;
		this.action = action;
		this.playable = playable;
	}
	
	public FunctionKey(int number, String label, FunctionAction action) {
		this(false, number, label, action);
	}
	
	
	public interface FunctionAction {
		void execute(AppEnvironment env);
	}
	
	/**
	 * A null action makes the key a no-op instead of throwing.
	 */
	public void run(AppEnvironment env) {
		if (action == null) return;
		action.execute(env);
	}
	
	/**
	 * Number 0 is the fallback that fromNumber and KeyMap.functionFor return for unbound or
	 * unknown numbers.
	 */
	public static final FunctionKey NONE = new FunctionKey(
		0, "(NONE)", env -> {});

	public static final FunctionKey PLAY_PAUSE = new FunctionKey(true,
			1, "Play/Pause", env -> env.mediaControl.togglePause());
	/**
	 * Seeks relative to the current time in milliseconds; at 10000 ms this one asks for 9000 ms,
	 * and the value goes to seek without any clamping here.
	 */
	public static final FunctionKey TIME_BACK_1S = new FunctionKey(true,
			2, "Time Backward 1 Sec", env -> env.mediaControl.seek(env.mediaControl.getTime()-1000));
	public static final FunctionKey TIME_BACK_5S = new FunctionKey(true,
			3, "Time Backward 5 Sec", env -> env.mediaControl.seek(env.mediaControl.getTime()-5*1000));
	public static final FunctionKey TIME_FWD_1S = new FunctionKey(true,
			4, "Time Forward 1 Sec", env -> env.mediaControl.seek(env.mediaControl.getTime()+1000));
	public static final FunctionKey TIME_FWD_5S = new FunctionKey(true,
			5, "Time Forward 5 Sec", env -> env.mediaControl.seek(env.mediaControl.getTime()+5*1000));
	
	/**
	 * The argument is in seconds; SlotSelector multiplies it by 1000.
	 */
	public static final FunctionKey ELEM_BACK_1S = new FunctionKey(
			6, "Elem Backward 1 Sec", env -> env.getByType(SlotSelector.class).nudgeStart(-1));
	public static final FunctionKey ELEM_FWD_1S = new FunctionKey(
			7, "Elem Forward 1 Sec", env -> env.getByType(SlotSelector.class).nudgeStart(1));

	public static final FunctionKey SHRINK_ELEM_1S = new FunctionKey(
			8, "Shrink Elem 1 Sec", env -> env.getByType(SlotSelector.class).nudgeEnd(-1));
	public static final FunctionKey EXPAND_ELEM_1S = new FunctionKey(
			9, "Expand Elem 1 Sec", env -> env.getByType(SlotSelector.class).nudgeEnd(1));
	
	public static final FunctionKey FOCUS_PREV_ELEM = new FunctionKey(
		10, "Focus Previous Elem", env -> env.getByType(SlotSelector.class).selectPrevious());
	public static final FunctionKey FOCUS_NEXT_ELEM = new FunctionKey(
		11, "Focus Next Elem", env -> env.getByType(SlotSelector.class).selectNext());
	public static final FunctionKey MAXIMIZE_MOVIE = new FunctionKey(true,
		12, "Maximize Movie", env -> env.getByType(MediaScreen.class).toggleDialog());
	
	
	
	/**
	 * Only keys listed here can be found by fromNumber, so a new key must be added to this array
	 * as well.
	 */
	public static final FunctionKey[] ALL = {
		NONE,
		PLAY_PAUSE, TIME_BACK_1S, TIME_BACK_5S, TIME_FWD_1S, TIME_FWD_5S, 
		ELEM_BACK_1S, ELEM_FWD_1S, SHRINK_ELEM_1S, EXPAND_ELEM_1S, 
		FOCUS_PREV_ELEM, FOCUS_NEXT_ELEM, MAXIMIZE_MOVIE, 
	};
	
	/**
	 * Filled once by the static initialiser and only read afterwards.
	 */
	private static Map<Integer, FunctionKey> BY_NUMBER;
	
	static {
		// The first pass only detects duplicate numbers; the map is filled in a second pass.
		Set<Integer> set = new HashSet<>();
		for (FunctionKey key: ALL) {
			if (set.contains(key.number)) throw new RuntimeException("duplicated");
			set.add(key.number);
		}
		BY_NUMBER = new HashMap<>();
		for (FunctionKey function: ALL) {
			BY_NUMBER.put(function.number, function);
		}
	}
	
	/**
	 * An unknown number yields NONE, never null.
	 */
	public static FunctionKey fromNumber(int number) {
		FunctionKey result = BY_NUMBER.get(number);
		if (result == null) result = NONE;
		return result;
	}
	
}
