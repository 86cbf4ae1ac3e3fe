/*
 * Holds the ordered list of loaded source subtitle files, their offsets on the shared timeline,
 * and a modified flag for the combined result. Files are kept from overlapping in list order:
 * adding a file or changing an offset pushes later files to start at the previous file's end when
 * they would overlap. A time lookup finds the first file whose span holds the time, then asks that
 * file for the slot at the file-relative time. Adds and removes are passed to a view listener that
 * is created lazily. The factory obtains the implementation through Guice and calls init before
 * returning it.
 */
package com.cm55.ve.subtitle.model;

import com.cm55.fx.ItemList;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.search.SubFile;
import com.cm55.ve.search.SubtitleFileLoader;
import com.cm55.ve.search.TextSlot;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public interface SubtitleModel {
  
  ItemList<SubFile> getSubFiles();
   
  void setSubFileOffset(SubFile subFile, long offset);

  SubtitleViewListener getViewListener();

  /**
   * 指定位置にある字幕を出力する。
   * @return 字幕そのもの。
   */
  TextSlot findSlotAt(long time);

  SubFile loadSubFile(File srcFile) throws IOException;
  void addSubFile(SubFile subFile);
  void removeSubFile(int slotIndex) ;

  void clearSubFiles();
  
  public BooleanProperty modifiedProperty();
  
  /**
   * 未セーブの内容があれば、警告する。無ければnullを返す。
   */
  public String getUnsavedWarning();
    
  @Singleton
  public static class SubtitleModelFactory {
    
    @Inject
    private Provider<SubtitleModelImpl> implProvider;
    
    public SubtitleModel create(AppEnvironment environ) {
      // init must run before any other method, since it stores the environment and creates the
      // file list. An instance taken straight from the provider has a null list.
      SubtitleModelImpl impl = implProvider.get();
      impl.init(environ);
      return impl;
    }
    
  }
  
   class SubtitleModelImpl implements SubtitleModel {

    private MediaControl mediaControl;
    private ItemList<SubFile> subFiles;
    private SubtitleViewListener viewListener;    
    
    @Inject
    private SubtitleViewFactory viewFactory;    
    private AppEnvironment environ;
    
    private BooleanProperty modifiedProperty = new SimpleBooleanProperty();
    
    @Override
    public BooleanProperty modifiedProperty() {
      return modifiedProperty;
    }
    
    private void init(AppEnvironment environ) {
      this.environ = environ;
      this.mediaControl = environ.mediaControl;
      subFiles = new ItemList<>();    
    }
 
    @Override
    public String getUnsavedWarning() {
      // Each part of the warning is added only when it applies: a count line for modified source
      // files, then a line for the modified result. For example, two modified files plus a
      // modified result give both lines followed by the confirmation question. An empty builder
      // means nothing to warn about, so null is returned.
      StringBuilder s = new StringBuilder();
      
      int modifiedSubFiles=0;
      for (SubFile file: subFiles) {
        if (file.modifiedProperty.get()) modifiedSubFiles++;
      }
      if (modifiedSubFiles >0) s.append(
          "There's unsaved "+modifiedSubFiles+" modified source files\n"+
          modifiedSubFiles+" 個の変更済未セーブのソース字幕ファイルがあります\n");
      
      if (modifiedProperty.get()) s.append("Modified destination file unsaved\n結合結果字幕ファイルが未セーブです。\n");
      
      if (s.length() == 0) return null;
      
      s.append("Ignore these changes?\nこれらの変更を無視します。");
      
      return s.toString();
    }
    
    /**
     * 字幕表示のリスナー
     */
    @Override
    public SubtitleViewListener getViewListener() {
      // Created on first use with the environment from init. Later calls return the same listener,
      // so every added and removed view reaches one listener.
      if (viewListener == null) viewListener = viewFactory.createListener(environ);
      return viewListener;
    }

    @Override
    public ItemList<SubFile> getSubFiles() {
      return subFiles;
    }
    
    @Override
    public void setSubFileOffset(SubFile subFile, long offset) {
      // Files not in the list are ignored.
      int index = subFiles.indexOf(subFile); 
      if (index < 0) return;
      long previousEnd = 0;
      if (0 < index) previousEnd = subFiles.get(index-1).getTimeSpan().getEnd();
      // The offset is clamped so the file starts no earlier than the previous file's end, or 0 for
      // the first file. For example, if the previous file ends at 10000, a request for 8000
      // becomes 10000.
      offset = Math.max(offset, previousEnd);
      // An unchanged offset returns early, without setting the modified flag or moving later
      // files.
      if (offset == subFile.getOffset()) return; // 変化なし
      subFile.setOffset(offset);
      modifiedProperty.set(true);
      // Only files after this one can be pushed. Moving a file earlier leaves gaps after it and
      // does not pull later files back.
      fixOverlaps(index+1);
    }

    private void fixOverlaps(int index) {
      // Index 0 has no predecessor, so checking starts at 1. The loop moves forward, so a file
      // pushed to its predecessor's end can in turn push the next one. Files that already start at
      // or after the previous end keep their offsets.
      if (index == 0) index++;
      for (int i = index; i < subFiles.size(); i++) {
        int targetIndex = i;
        SubFile prevFile = subFiles.get(targetIndex-1);
        SubFile targetFile = subFiles.get(targetIndex);
        
        if (prevFile.getTimeSpan().getEnd() <= targetFile.getTimeSpan().getStart()) continue;
        targetFile.setOffset(prevFile.getTimeSpan().getEnd());
      }      
    }
        
    /**
     * 指定乗位置にある字幕を出力する。
     */
    @Override
    public TextSlot findSlotAt(long time) {
      SubFile subFile = findSubFileAt(time);
      if (subFile == null) return null;
      // Slot spans are stored relative to their file. For example, time 12000 in a file at offset
      // 10000 asks for the slot at 2000.
      time -= subFile.getOffset();
      TextSlot subSlot = subFile.getSlotAt(time);
      return subSlot;
    }
    
    public SubFile findSubFileAt(long time) {
      // Linear scan that returns the first file whose span contains the time. It returns null in
      // gaps and beyond the last file.
      for (SubFile subFile: subFiles) {
        if (subFile.getTimeSpan().contains(time)) {
          return subFile;
        }
      }
      return null;
    }
    
    @Inject
    private SubtitleFileLoader subFileLoader;
    
    @Inject
    private SubtitleViewFactory subtitleViewFactory;
    
    @Override
    public SubFile loadSubFile(File file) throws IOException {
      SubFile subFile = subFileLoader.load(environ, file, subtitleViewFactory);
      // When the loader returns null, nothing is added and null reaches the caller.
      if (subFile != null) addSubFile(subFile);
      return subFile;
    }
    
    @Override
    public void addSubFile(SubFile subFile) {
      subFiles.add(subFile);
      // The new file is appended, so only it is checked against the current last file. If they
      // overlap, it is pushed to start at that file's end.
      fixOverlaps(subFiles.size()-1);
      getViewListener().onViewAdded(subFile.getView());      
    }
    
    @Override
    public void removeSubFile(int index) {
      try {
        SubFile subFile = subFiles.remove(index);
        // The listener receives the removed file's view, so the timeline drops its node.
        getViewListener().onViewRemoved(subFile.getView());
      } catch (Exception e) {}
    }
    
    @Override
    public void clearSubFiles() {
      // Removes from the highest index down, so each index stays valid while the list shrinks.
      for (int i = subFiles.size()-1; i >= 0; i--) {
        removeSubFile(i);
      }
    }
    
  }
}
