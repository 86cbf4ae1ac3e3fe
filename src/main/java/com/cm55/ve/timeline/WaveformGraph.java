/*
 * Draws the audio waveform as one grey vertical line per pixel, grouped by whole second. A span
 * change then only builds the seconds that come into view and removes those that leave. refresh
 * runs on each span notification and on setWaveform. bindViewSpan must come before setWaveform,
 * since refresh reads viewSpan. With no span or no waveform, every group is removed.
 */
package com.cm55.ve.timeline;

import com.cm55.ve.audio.ResampledAudio;
import com.cm55.ve.util.TimeSpan;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

public class WaveformGraph extends Group {

  // グループ全体のリスト
  private final ObservableList<Node>  childNodes = getChildren();

  // 時刻指定
  private ViewSpanHolder viewSpan;

  // 音声サンプル
  private ResampledAudio waveform;

  private TimelineDimensions dims;

  public WaveformGraph(TimelineDimensions dims) {
    this.dims = dims;
  }

  public void bindViewSpan(ViewSpanHolder viewSpan) {
    this.viewSpan = viewSpan;
     
    viewSpan.addListener(timeSpan->refresh());
  }

  /**
   * WaveFormを設定する。
   */
  public void setWaveform(ResampledAudio wavBytes) {
    this.waveform = wavBytes;

    refresh();
  }

  /**
   * One second's lines, added to and removed from the children together.
   */
  static class SecondGroup {
    Set<Node> nodes = new HashSet<>();

    void addTo(ObservableList<Node> children) {
      for (Node node:nodes) children.add(node);
    }

    void removeFrom(ObservableList<Node> children) {
      for (Node node:nodes) children.remove(node);
    }
  }

  private Map<Integer, SecondGroup> groupsBySecond = new HashMap<>();

  private void refresh() {
    // 前回状態を保存
    Map<Integer, SecondGroup> prevShowing = groupsBySecond;
    groupsBySecond = new HashMap<>();

    TimeSpan timeSpan = viewSpan.getCurrentSpan();
    if (timeSpan != null && waveform != null) {
      // Both ends round down and the end second is included: a span of 12345 to 15678 ms draws
      // seconds 12 to 15.
      int startSec = (int)(timeSpan.getStart()/1000);
      int endSecInc = (int)(timeSpan.getEnd()/1000);  // 切り捨て

      for (int sec=startSec; sec<=endSecInc; sec++) {
        SecondGroup secGroup = prevShowing.remove(sec);
        if (secGroup == null) {
          secGroup = createSecondGroup(sec);
          secGroup.addTo(childNodes);
        }
        groupsBySecond.put(sec, secGroup);
      }
    }

    // 残っているのは無効になったので削除
    for (SecondGroup secGroup: prevShowing.values()) {
      secGroup.removeFrom(childNodes);
    }
  }

  private SecondGroup createSecondGroup(int sec) {
    SecondGroup secGroup = new SecondGroup();

    // 50 pixels per second, one line each: second 12 covers pixels 600 to 649.
    int pixel = sec * 50;
    for (int i=0; i<50; i++) {
      secGroup.nodes.add(createWaveLine(pixel+i));
    }
    return secGroup;
  }

  private Node createWaveLine(int pixel) {
    double value = waveform.getNormalizedSample(pixel);

    int scaleHeight = dims.getWaveformHeight();

    // 表示の高さを求める
    Line line = new Line(pixel, scaleHeight - scaleHeight * value, pixel, scaleHeight);
    line.setStroke(Color.LIGHTGREY);

    return line;
  }
}
