/*
 * Runs the FunctionKey bound in the current KeyMap when a JavaFX function key is pressed. attach
 * must come first, because it stores the environment and loads the saved map through the injected
 * factory. setKeyMap replaces the map in memory and saves it at once.
 */
package com.cm55.ve.subslot;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.subslot.KeyMap.KeyMapFactory;
import com.google.inject.Inject;

import javafx.scene.input.KeyCode;

public class FunctionKeyHandler {
	
	private AppEnvironment environment;

	@Inject
	private KeyMapFactory keyMapFactory;
	private KeyMap keyMap;
	
	public void attach(AppEnvironment environ) {
		environment = environ;
		keyMap = keyMapFactory.load();
	}
	
	public KeyMap getKeyMap() {
		return keyMap;
	}
	
	public void setKeyMap(KeyMap setting) {
		this.keyMap = setting;
		keyMapFactory.save(setting);
	}
	
	public void runFunctionKey(KeyCode keyCode) {
		// Other keys are ignored; getName gives names such as "F1", which match the KeyMap keys.
		if (!keyCode.isFunctionKey()) return;
		keyMap.functionFor(keyCode.getName()).run(environment);
	}
	
	/**
	 * Same lookup as runFunctionKey, but it runs only keys marked playable.
	 */
	public void runPlayableKey(KeyCode keyCode) {
		if (!keyCode.isFunctionKey()) return;
		FunctionKey function = keyMap.functionFor(keyCode.getName());
		if (!function.playable)return;
		function.run(environment);
	}
}
