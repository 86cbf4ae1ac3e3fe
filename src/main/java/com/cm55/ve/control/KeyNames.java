/*
 * Names of the keys F1 to F12 in order, taken from JavaFX KeyCode, as a fixed unmodifiable list.
 */
package com.cm55.ve.control;

import java.util.List;

import javafx.scene.input.KeyCode;

/**
 * 機能を割り当てられるキーの名前。
 */
public class KeyNames {

  public static final List<String> NAMES = List.of(
      KeyCode.F1.getName(), KeyCode.F2.getName(), KeyCode.F3.getName(), KeyCode.F4.getName(),
      KeyCode.F5.getName(), KeyCode.F6.getName(), KeyCode.F7.getName(), KeyCode.F8.getName(),
      KeyCode.F9.getName(), KeyCode.F10.getName(), KeyCode.F11.getName(), KeyCode.F12.getName());
}
