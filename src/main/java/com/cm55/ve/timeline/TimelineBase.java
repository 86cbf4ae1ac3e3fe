/*
 * Base group for a timeline that stacks a waveform graph and a time ruler and lets subclasses add
 * more nodes. init must run first, because every other method uses the child list, waveform and
 * ruler it creates. bindViewSpan connects both parts, and then the subclass's refresh, to one span
 * holder.
 */
package com.cm55.ve.timeline;

import com.cm55.ve.control.AppEnvironment;

import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;

/**
 * タイムライン。
 *
 */
public abstract class TimelineBase extends Group {

  // 子ノード
  private ObservableList<Node> childNodes;
  // ルーラ（時間目盛り）
  private TimeRuler ruler;
  // WaveForm（音声波形）
  private WaveformGraph waveform;
  
  protected ViewSpanHolder viewSpan;

  protected AppEnvironment environment;
  protected TimelineDimensions dims;
  
  protected void init(AppEnvironment environ) {
    this.environment = environ;
    this.dims = environ.timeline;
    
    waveform = new WaveformGraph(dims);
    childNodes = getChildren();
    childNodes.add(waveform);
    ruler = new TimeRuler(environ);
    childNodes.add(ruler);
  }

  public WaveformGraph getWaveform() {
    return waveform;
  }

  protected void addNode(Node node) {
    childNodes.add(node);
  }

  public final void bindViewSpan(ViewSpanHolder viewSpan) {
    waveform.bindViewSpan(viewSpan);
    ruler.bindViewSpan(viewSpan);
    this.viewSpan = viewSpan;
    
    viewSpan.addListener(timeSpan -> refresh());
  }
  
  protected abstract void refresh();
}
