/*
 * Draws the output map strip: one CutPointBox per cut point plus a red line at the playback
 * position. Times are scaled by the media duration to the pane width. Width or height changes and
 * model changes rebuild every box, while time updates only move the line. The factory obtains an
 * instance from Guice and calls bind on it, which builds the panes and listeners, so getPane is
 * usable only after create.
 */
package com.cm55.ve.cutpoint.timeline;

import com.cm55.fx.ScrollBox;
import com.cm55.fx.TitledPane;
import com.cm55.ve.e.cutpoints.CutPoint;
import com.cm55.ve.e.cutpoints.CutPointsModel;
import com.cm55.ve.media.MediaControl;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

public class TimelineMap  {

  /** このコントロールを配置する */
  private Pane mapPane;
  private Pane trackPane;
  
  /** OutputMapのモデル */
  private CutPointsModel model;
  
  /** 再生位置カーソル用の縦線 */
  private Line cursorLine;
  
  /** 再生位置取得用 */
  private MediaControl mediaControl;
  
  /**
   * Builds the panes and registers all listeners. It is run once by the factory, and a second call
   * would add duplicate listeners.
   */
  private void bind(CutPointsModel model) {
    this.model = model;
    this.mediaControl = model.getMediaControl();
    
    trackPane = new Pane();
    trackPane.setPrefHeight(TimelineMetrics.boxHeight);

    mapPane = new TitledPane("output map",
      new ScrollBox(trackPane)
    );
    
    // Runs from 3 pixels above to 6 pixels below the 30-pixel box row, so the line stands out past
    // the boxes.
    cursorLine = new Line(0, -3, 0, TimelineMetrics.boxHeight+6);
    cursorLine.setStroke(Color.RED);
    
    // ペインのサイズ変動を感受する
    trackPane.widthProperty().addListener((ChangeListener<Number>)(ob,o,n)->redrawBoxes());
    trackPane.heightProperty().addListener((ChangeListener<Number>)(ob,o,n)->redrawBoxes());
    
    // カットポイントリストの変動を感受する
    model.addChangeListener(o->redrawBoxes());

    // 再生位置の変動を感受する
    mediaControl.addTimeListener(t->updateCursor());
  }
 
  /**
   * OutputMapの、このコントロールを配置するためのペインを取得する
   * @return このコントロールを配置するためのペイン
   */
  public Pane getPane() {
    return mapPane;
  }
    
  /**
   * ボックスを描く
   */
  private void redrawBoxes() {
    
    // ミリ秒（時間）→ピクセル（位置）の変換係数
    double milliToPixel = computeMilliToPixel();
    
    // レールをクリア
    ObservableList<Node> mapPaneChildren = trackPane.getChildren();
    // Removes the old boxes and the cursor together. The cursor is added again last, so it is
    // drawn above the boxes.
    mapPaneChildren.clear();
    
    // 全カットポイントについて
    for (CutPoint cutPoint: model.getCutPoints()) {
      
      // カットポイントを表すボックスを描く。ボックスをクリックしたら、その位置にシークするようにする
      String label = ""+cutPoint.cutNumber.get();
      // Each box gets a fresh instance from the provider, and clicking it seeks playback to that
      // cut point's start.
      mapPaneChildren.add(boxProvider.get().setup(cutPoint, milliToPixel, label, ()->
          model.getMediaControl().seek(cutPoint.getMilli().value)
        ));
    }
    
    // 再生カーソルも描く
    mapPaneChildren.add(cursorLine);
    moveCursor(milliToPixel);
  }
  

  /**
   * ミリ秒（時間）→ピクセル（位置）の変換係数を計算する
   * @return ミリ秒（時間）→ピクセル（位置）の変換係数
   */
  private double computeMilliToPixel() {
    
    // メディアの長さ
    long mediaLengthMilli =  model.getMediaControl().getDuration();

    // 配置可能なペイン幅は？
    double mapWidthPixel = trackPane.getWidth();
    
    // 係数を計算
    double milliToPixel = 1/((double)mediaLengthMilli)*mapWidthPixel;
    
    // Pixels per millisecond is the pane width over the duration, for example 1200 / 120000 =
    // 0.01, so 60 s maps to x = 600.
    return milliToPixel;
  }
  
  /**
   * 再生カーソルを動かす
   */
  private void updateCursor() {
    // Recomputes the scale on every time update, so the cursor uses the current pane width and
    // duration.
    moveCursor(computeMilliToPixel());
  }
  
  private void moveCursor(double milliToPixel) {
    // Playback time in milliseconds times the scale; at 0.01, a time of 30000 puts the line at x =
    // 300.
    double x = mediaControl.getTime() * milliToPixel;
    cursorLine.setStartX(x);
    cursorLine.setEndX(x);              
  }
  
  /**
   * A single factory is shared, and each create call yields a new TimelineMap bound to the given
   * model.
   */
  @Singleton
  public static class TimelineMapFactory {
    @Inject private Provider<TimelineMap> provider;
    public  TimelineMap create(CutPointsModel model) {
      TimelineMap map = provider.get();
      map.bind(model);
      return map;
    }
  }

  
  
  @Inject private Provider<CutPointBox> boxProvider;
  
}
