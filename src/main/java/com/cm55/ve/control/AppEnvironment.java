/*
 * Shared, mutable holder for per-window state. BaseWindow fills its public fields with services
 * and UI pieces, and panels read them while they build. A string-keyed map holds extra objects,
 * stored under a free name or under a class's name. The typed getters cast without checking, so a
 * wrong type only shows up where the result is used.
 */
package com.cm55.ve.control;

import com.cm55.fx.ActionButton;
import com.cm55.ve.cache.WaveformFileFactory;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.timeline.TimelineDimensions;

import java.util.HashMap;
import java.util.Map;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

public class AppEnvironment {

  public boolean developMode = false;
  
  public HostServices hostServices;

  public String helpSlot;
  
  public ActionButton develLabel;
  
  public FrameTicker frameTicker;
  public WaveformFileFactory waveformFileFactory;
  /** 進行中タスク */
  public OngoingTracker ongoingTracker;
  /** ビデオ再生制御 */
  public MediaControl mediaControl;
  /** タイムライン情報 */
  public TimelineDimensions timeline;
  
  /** セパレータの幅 */
  public int spacing = 10;
  
  /** このウィンドウ全体でのフォーカスの中心 */
  public Node focusNode;
  
  /** タイトル */
  public StringProperty titleProperty;
  
  public String fontFamily() { return null; }
  
  /** 禁断の技：フォーカスをJavaFXのpltnformに任せる */
  public void requestFocus() {
    if (focusNode == null) return;
    // runLater defers the work to the JavaFX application thread, where the window is focused first
    // and then the node.
    Platform.runLater(()->{
      focusNode.getScene().getWindow().requestFocus();
      focusNode.requestFocus();
    });
  }
  
  private Map<String, Object> attributes = new HashMap<>();
  /**
   * Looks up the entry stored under the class's name, as putByType stores it.
   */
  public <T> T getByType(Class<T> clazz) { return (T)get(clazz.getName()); }
  public <T>T get(String name) { return (T)attributes.get(name); }
  public <T> void put(String string, T object) { attributes.put(string, object); }
  public <T> void putByType(Class<T> clazz, T object) {
    // Rejects an object that is not an instance of the given class, so getByType with that class
    // gets a matching value; a null object fails here with NullPointerException.
    if (!clazz.isAssignableFrom(object.getClass())) throw new IllegalArgumentException();
    attributes.put(clazz.getName(), object);
  }
 
}
