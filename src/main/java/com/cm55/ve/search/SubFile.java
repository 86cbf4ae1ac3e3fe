/*
 * Holds one subtitle file's slots, its file, and a time offset that shifts all slots together.
 * SubFileFactory gets an injected instance and calls init. init normalizes the slots, links each
 * slot back to this file and registers its slot view with a file view made lazily by the
 * SubtitleViewFactory. Slot times stay relative to the file, and the file's own span runs from the
 * offset to the offset plus the last slot's end.
 */
package com.cm55.ve.search;

import com.cm55.ve.util.MillisProperty;
import com.cm55.ve.util.TimeSpan;
import com.cm55.ve.util.TimeSpan2;
import com.cm55.ve.util.TimeSpanned;
import com.cm55.ve.control.AppEnvironment;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;

public class SubFile implements TimeSpanned {

  private SubtitleViewFactory nodeFactory;
  
  private File file;
  
  /**
   * Milliseconds added to every slot time; the file span's start equals this value.
   */
  private long offset;
  
  List<TextSlot> subSlots;
  
  private AppEnvironment environ;
  
  private SubFileView view;
  
  @Singleton
  public static class SubFileFactory {
    @Inject private Provider<SubFile> subFileProvider;
    public SubFile create(AppEnvironment environ, File file, List<TextSlot> subSlots, SubtitleViewFactory nodeCreator) {
      SubFile subFile = subFileProvider.get();
      subFile.init(environ, file, subSlots, nodeCreator);
      return subFile;
    }
  }

  public List<TextSlot> getSubSlots() {
    return subSlots;
  }
  
  /**
   * nodeFactory is set before the loop because getView creates the view through it. normalize runs
   * first, so only the kept slots get a back-reference and a view. endTimeBacking receives the
   * duration, which is the last slot's end measured from the offset.
   */
  private void init(AppEnvironment environ, File file, List<TextSlot> subSlots, SubtitleViewFactory nodeCreator) {

    this.environ = environ;
    this.file = file;
    this.nodeFactory = nodeCreator;
    
    if (subSlots == null) throw new NullPointerException();
    
    this.subSlots = subSlots;
    normalize();
    
    for (TextSlot slot: this.subSlots) {
      slot.subFile = this;
      getView().addSlotView(slot.getRefresher());    
    }
 
    startTimeBacking.set(getTimeSpan().getStart());
    endTimeBacking.set(getTimeSpan().getDuration());
  }

  public SubFileView getView() {
    if (view == null) {
      view = nodeFactory.createFileView(environ, this);
    }
    return view;
  }
  
  /**
   * Only startTime is updated here, since the duration stored in endTimeBacking does not depend on
   * the offset.
   */
  public void setOffset(long offset) {
    this.offset = offset;
    startTimeBacking.set(getTimeSpan().getStart());
    getView().refresh();
  }
  
  public File getFile() { return file; }
  
  public String getFileName() {
    if (file == null) return null;
    return file.getName();
  }
  
  private final MillisProperty.MillisHolder startTimeBacking = new MillisProperty.MillisHolder();
  public final MillisProperty startTime = new MillisProperty(startTimeBacking);
  
  private final MillisProperty.MillisHolder endTimeBacking = new MillisProperty.MillisHolder();
  public final MillisProperty endTime = new MillisProperty(endTimeBacking);
  
  public final SimpleBooleanProperty modifiedProperty = new SimpleBooleanProperty();
  
  public long getOffset() { return offset; }
  
  @Override
  public String toString() {
    return offset + "," + subSlots.size() + "," + getTimeSpan().getStart() + "," + getTimeSpan().getEnd();
  }
  
  /**
   * 次のスロットと重なっているスロットの長さを、次のスロットの開始時刻までに縮める。
   */
  public void normalize() {
    
    // Keeps slots in list order and drops any slot that starts at or before the last kept one. A
    // kept slot's end is cut to the next slot's start. For example, 0–5000, 3000–8000, 2000–4000
    // gives 0–3000 and 3000–8000, and the third slot is dropped because 2000 ≤ 3000.
    List<TextSlot> normalized = new ArrayList<>();
    TextSlot previous = null;
    for (TextSlot current: subSlots) {
      if (previous == null) {
        previous = current;
        continue;
      }
      // 前のスロット以前に開始するスロットは飛ばす
      if (current.getTimeSpan().getStart() <= previous.getTimeSpan().getStart()) continue;
      
      // スロットが重なっている場合には調整。
      if (current.getTimeSpan().getStart() < previous.getTimeSpan().getEnd()) {
        previous.setSpan(TimeSpan2.ofDuration(
          previous.getTimeSpan().getStart(), current.getTimeSpan().getStart() - previous.getTimeSpan().getStart()));
      }
      
      normalized.add(previous);
      
      previous = current;
    }
    // Adds the final slot, which is never shortened. An empty list stays empty.
    if (previous != null) normalized.add(previous);
    subSlots = normalized;
  }

  /**
   * 空かどうか？
   */
  public boolean isEmpty() {
    return subSlots.size() == 0;
  }
  
  /**
   * Span of the whole file in absolute time; with no slots, start and end both equal the offset.
   * contains is half-open, and shift is not supported and throws.
   */
  private TimeSpan timeSpan = new TimeSpan() {
    @Override
    public long getStart() { return offset; }
    @Override
    public long getEnd() {
      if (subSlots.isEmpty()) return offset;
      return offset + subSlots.get(subSlots.size() - 1).getTimeSpan().getEnd();
    }
    @Override
    public long getDuration() { return getEnd() - getStart(); }
    
    @Override
    public boolean contains(long millis) { return getStart() <= millis && millis < getEnd(); }
    @Override
    public boolean overlaps(TimeSpan that) {
      return TimeSpan2.ofRange(getStart(), getEnd()).overlaps(that);
    }
    @Override
    public TimeSpan shift(long offset) { throw new RuntimeException(); }
  };
  
  @Override
  public TimeSpan getTimeSpan() {
    return timeSpan;
  }

  /**
   * 与えられた時刻(millis)に存在するテキストスロットを返す。
   * @param millis 時刻
   * @return テキストスロット
   */
  public TextSlot getSlotAt(long millis) {
    // A linear scan. millis is relative to the file, without the offset, because slot spans are
    // stored relative.
    for (TextSlot subSlot: subSlots) {
      if (subSlot.getTimeSpan().contains(millis)) return subSlot;
    }
    return null;
  }  
  
}
