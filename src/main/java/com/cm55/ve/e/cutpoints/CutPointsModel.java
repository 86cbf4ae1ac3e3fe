/*
 * Owns the ordered cut list for the loaded movie and the cutter session that reads the movie.
 * loadMovie must come first: it builds a Timeline from the video track's sync-sample times and
 * seeds one cut at the first node. seekTo toggles a cut at the nearest node, and the load, clear
 * and remove methods edit the list. After an edit, renumberCuts recomputes every cut's length and
 * number and then fires a change event; CurrentCutTracker, which is created in init, follows the
 * same list. CutWriter and the CutPosition file code consume the list.
 */
package com.cm55.ve.e.cutpoints;

import com.cm55.fx.Callback;
import com.cm55.fx.CallbackHub;
import com.cm55.fx.Channel;
import com.cm55.fx.Dialogs;
import com.cm55.fx.ItemList;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.control.OngoingTracker;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.cutter.CutterSession;
import com.cm55.ve.cutter.TrackInfo;
import com.cm55.ve.util.Milliseconds;
import com.cm55.ve.util.Seconds;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public interface CutPointsModel {

  public void loadMovie(File file, long sec, CutterSession newCutter);

  public void addChangeListener(Callback<Object> listener);

  public MediaControl getMediaControl();

  public CurrentCutTracker getCurrentCutTracker();

  public ItemList<CutPoint> getCutPoints();

  public TimelineFactory getTimelineFactory();

  /** The timeline of the loaded movie's key frames; null before a movie is loaded. */
  public Timeline getLoadedTimeline();

  public void removeCutPoint(int index);

  public void clearCutPoints();

  public void seekTo(Milliseconds milli);

  public CutWriter createCutWriter(CutWriterSetting setting);
  
  /**
   * 現在開かれているカッターを返す。
   * 
   * @param recreateNecessary 新しいカッターを得るかどうか
   * @return null when a new one could not be opened
   */
  public CutterSession getCutter(boolean recreateNecessary);
  
  public void saveCutPoints(File file) throws IOException;
  
  public void loadCutPoints(File file) throws Exception;
  
  public void detachCutter();
  
  @Singleton
  public static class CutPointsModelFactory {
    @Inject
    private Provider<CutPointsModelImpl> provider;
    
    /**
     * init runs before the instance is handed out, so the load listener and the tracker exist
     * before any caller uses the model.
     */
    public CutPointsModel create(AppEnvironment environ) {
      CutPointsModelImpl impl = provider.get();
      impl.init(environ);
      return impl;
    }
  }
  
  public void enableCutting();
  public void disableCutting();
  public boolean isCuttingEnabled();
  public BooleanProperty cuttingEnabledProperty();
  
  public int countEnabledCuts();
  
  public class CutPointsModelImpl implements CutPointsModel {
    
    /**
     * Change events carry a fresh, meaningless Object; listeners can only learn that something
     * changed.
     */
    private CallbackHub changeSupport = new CallbackHub();
    
    private Channel<Object> changeListeners = new Channel<>();

    /** ロードされたムービのファイル。 */
    private File movieFile;

    /** アプリケーション環境。 */
    private AppEnvironment environment;
    private OngoingTracker ongoingTracker;
    /** メディアコントロール。 */
    private MediaControl mediaControl;
    /** 切り取り点。 */
    private ItemList<CutPoint> cutPoints;
    /** 現在のムービーのカッター */
    private CutterSession cutter; 

    @Inject
    private TimelineFactoryProvider timelineFactoryProvider;
    /**
     * Created on first use by getTimelineFactory and cached afterwards.
     */
    private TimelineFactory timelineFactory;
    
    private Timeline timeline;
    /** 現在カットのトラッカーの作成。 */
    @Inject
    private CurrentCutTracker.CurrentCutTrackerFactory trackerFactory;
    private CurrentCutTracker tracker;
    
    /**
     * Starts false; every cut edit sets it to true.
     */
    private SimpleBooleanProperty cuttingEnabled = new SimpleBooleanProperty();

    @Inject
    private CutterSession.CutterSessionFactory cutterFactory;
    
    @Inject
    private CutPosition.CutPositionFile positionFileFactory;
    
    @Override
    public int countEnabledCuts() {
      // Counts the cuts whose flag is on; for example, three cuts with one disabled gives 2.
      return cutPoints.stream().mapToInt(cp->cp.enabled.get()?1:0).sum();
    }
    @Override
    public void disableCutting() {
      cuttingEnabled.set(false);
    }

    @Override
    public boolean isCuttingEnabled() {
      return cuttingEnabled.get();
    }

    @Override
    public void enableCutting() {
      cuttingEnabled.set(true);
    }

    @Override
    public BooleanProperty cuttingEnabledProperty() {
      return cuttingEnabled;
    }
    
    /**
     * cutPoints must exist before the tracker is created, because the tracker's init reads
     * getCutPoints and subscribes to that list.
     */
    private void init(AppEnvironment env) {
      this.environment = env;
      this.ongoingTracker = env.ongoingTracker;
      this.mediaControl = env.mediaControl;
      this.cutPoints = new ItemList<>();
      mediaControl.addLoadListener(e->onMediaLoaded(e.file));
      tracker = trackerFactory.create(mediaControl, this);
    }

    public void addChangeListener(Callback<Object> listener) {
      changeSupport.listen(changeListeners, listener);
    }

    public CurrentCutTracker getCurrentCutTracker() {
      return tracker;
    }
    
    /**
     * Because the field is nulled after close, a second call does nothing.
     */
    public void detachCutter() {
      if (cutter != null) {
        cutter.close();
        cutter = null;
      }
    }

    /**
     * The model takes ownership of newCutter: the previous session is closed first, and the new
     * one is kept until the next load or detach. sec is used only as the starting media position.
     */
    public void loadMovie(File file, long sec, CutterSession newCutter) {
      // 現在のカッターをクローズしておく
      detachCutter();
      
      // 指定時間の位置でムービーをロードする
      mediaControl.loadAt(file, sec);
      
      this.movieFile = file;
      this.cutter = newCutter;

      // タイムラインを作成する
      TrackInfo videoTrack = cutter.getVideoTrack();
      double[] timeOfSyncSamples = videoTrack.getSyncTimes();
      TimelineFactory factory = getTimelineFactory();
      timeline = factory.createTimeline(timeOfSyncSamples);
      
      // すべてのカットポイントを削除し、ムービー開始点にセットする
      cutPoints.clear();
      // An empty timeline leaves the cut list empty; otherwise the start cut sits on node 0.
      TimelineNode availNode = timeline.first();
      if (availNode != null) {
        CutPoint cutPoint = new CutPoint(availNode);
        // Toggling a cut's enabled flag fires a model change so that views and counts refresh.
        cutPoint.enabled.addListener((observable,oldValue,newValue)->notifyCutPointsChanged());
        availNode.attachCutPoint(cutPoint);
        cutPoints.add(cutPoint);
        renumberCuts();
      }
    }

    private void onMediaLoaded(File file) {
      notifyCutPointsChanged();
    }
    
    public void seekTo(Milliseconds milli) {
      // When an ongoing operation is not cancelled, the click is ignored.
      if (!ongoingTracker.cancelOngoing()) return;

      // findNode gives null for times nearest the first node, so the start cut can never be added
      // or removed here.
      TimelineNode node = timeline.findNode(milli);
      if (node == null) {
        return;
      }
      
      // その時点にCutPointが設定済だった場合は削除する
      CutPoint cutPoint = node.getCutPoint();
      if (cutPoint != null) {
        int index = cutPoints.indexOf(cutPoint);
        // index is never 0 here, because the start cut lives on node 0 and findNode never returns
        // node 0; this keeps removeCutPoint from throwing.
        if (index >= 0) {
          removeCutPoint(index);
        }
        return;
      }
      
      // カットポイントを作成し、その時点にセットする
      cutPoint = new CutPoint(node);
      cutPoint.enabled.addListener((observable,oldValue,newValue)->notifyCutPointsChanged());
      node.attachCutPoint(cutPoint);
      cutPoints.add(cutPoint);
      
      // Ascending order is required by renumberCuts and by the tracker's search. signum maps the
      // long difference to -1, 0 or 1 before the int cast, so large gaps cannot overflow.
      Collections.sort(cutPoints, new Comparator<CutPoint>() {
        @Override
        public int compare(CutPoint o1, CutPoint o2) {
          return (int) Math.signum(o1.getMilli().value - o2.getMilli().value);
        }
      });
      enableCutting();
      renumberCuts();
    }

    public Timeline getLoadedTimeline() {
      return timeline;
    }

    /** タイムラインファクトリを得る。 */
    public TimelineFactory getTimelineFactory() {
      // This depends on init having set environment.
      if (timelineFactory == null) {
        timelineFactory = timelineFactoryProvider.createTimelineFactory(environment);
      }
      return timelineFactory;
    }

    /** メディアコントロールを得る。 */
    public MediaControl getMediaControl() {
      return mediaControl;
    }

    /** カットポイントのリストを返す。 */
    public ItemList<CutPoint> getCutPoints() {
      return cutPoints;
    }

    /** カットポイントを削除する。 */
    public void removeCutPoint(int index) {
      // Index 0 is the start cut and must always remain; an index past the end is also rejected.
      if (index == 0 || index >= cutPoints.size()) {
        throw new IllegalArgumentException();
      }

      CutPoint cutPoint = cutPoints.remove(index);
      // Clearing the node's link lets a later seekTo create a new cut at that node.
      cutPoint.getNode().attachCutPoint(null);
      renumberCuts();
      enableCutting();
    }
    
    /** 先頭以外のカットポイントを削除する。 */
    public void clearCutPoints() {
      // Removing from the end keeps the indices still to visit stable; the loop stops at 1, so the
      // start cut survives.
      for (int i = cutPoints.size() - 1; i > 0; i--) {
        CutPoint cutPoint = cutPoints.remove(i);
        cutPoint.getNode().attachCutPoint(null);
      }
      renumberCuts();
      enableCutting();
    }
    
    /**
     * CutWriterを作成する。
     */
    public CutWriter createCutWriter(CutWriterSetting setting) {
      // movieFile is set only by loadMovie, so this must come after a movie has been loaded.
      CutWriter cutWriter = new CutWriter(cutPoints, movieFile.getName(), setting);
      return cutWriter;
    }

    /** 現在のカッターを返す。 
     * @param recreateNecessary カッターを新しいものとする場合、true。
     * */
    public CutterSession getCutter(boolean recreateNecessary) {
      // 再作成が不要の場合現在のカッターをもどす。
      if (!recreateNecessary) return cutter;
      
      // 再作成する
      File file = cutter.getSourceFile();
      // Recreating closes the current session first, then opens a new one on the same source file.
      // When that fails, the error is shown and null is returned.
      cutter.close();
      try {
        cutter = cutterFactory.create(file);
      } catch (IOException e) {
        e.printStackTrace();
        Dialogs.showError(null, e.getMessage());
        return null;
      }
      return cutter;
    }

    /** 各カットの長さと番号を設定し直す。 */
    private void renumberCuts() {
      // Each length runs to the next cut's start, and the last runs to the track duration.
      // Example: cuts at 0, 4.0 and 10.5 s in a 20 s track get lengths 4.0, 6.5 and 9.5 and
      // numbers 1, 2 and 3.
      int cutNumber = 1;
      for (int i = 0;i < cutPoints.size(); i++) {
        double end;
        if (i + 1 < cutPoints.size()) {
          end = cutPoints.get(i + 1).getTime().value;
        } else {
          // The track duration comes from the current cutter, so it must not be null when the list
          // is non-empty.
          end = cutter.getVideoTrack().getDuration();
        }
        CutPoint cutPoint = cutPoints.get(i);
        cutPoint.setTime(new Seconds(end - cutPoint.getTime().value));
        cutPoint.cutNumber.set(cutNumber++);
      }
      notifyCutPointsChanged();
    }

    private void notifyCutPointsChanged() {
      changeSupport.fire(changeListeners, new Object());
    }
    
    public void saveCutPoints(File file) throws IOException {
      positionFileFactory.writeCutPoints(file, cutPoints);
    }

    public void loadCutPoints(File file) throws Exception {
      // Without a movie there is no timeline onto which the saved times could be mapped.
      if (movieFile == null) {
        Dialogs.showMessage(null, "There's no movie\n動画がありません");
        return;
      }
      List<CutPosition> positions = positionFileFactory.readCutPositions(file);
      // The list keeps only the start cut, which then takes the first row's settings.
      clearCutPoints();
      // This guards against two saved times that resolve to the same nearest node. For example,
      // 1000 ms and 1020 ms with a node at 1001 ms would otherwise put two cuts on one node.
      Set<TimelineNode> nodeSet = new HashSet<>();
      
      // 先頭の切り取り点には読み込んだ先頭位置の設定を反映する
      CutPosition firstPosition = positions.remove(0);
      // readCutPositions always puts a 0 ms row first. Its output flag and memo are applied to the
      // existing start point.
      assert(firstPosition.milli.value == 0);
      CutPoint firstPoint = cutPoints.get(0);
      firstPoint.enabled.set(firstPosition.output);
      firstPoint.label.set(firstPosition.memo);
      nodeSet.add(firstPoint.node);

      for (CutPosition p: positions) {
        TimelineNode node = timeline.findNode(p.milli);
        // Times nearest the first node give null and are dropped, because the start cut already
        // covers that node.
        if (node == null) continue;
        if (nodeSet.contains(node)) continue;
        nodeSet.add(node);
        CutPoint cutPoint = new CutPoint(node);
        cutPoint.enabled.set(p.output);
        node.attachCutPoint(cutPoint);
        cutPoint.label.set(p.memo);
        cutPoint.enabled.addListener((observable,oldValue,newValue)->notifyCutPointsChanged());
        // The positions arrive sorted and each node is used only once, so the list stays ascending
        // without another sort before renumbering.
        cutPoints.add(cutPoint);
      }
      renumberCuts();
    }
    
  }

}
