/*
 * Callbacks the model makes when a source file's view is added to or removed from its list.
 */
package com.cm55.ve.subtitle.model;

import com.cm55.ve.search.SubFileView;

/**
 * SubtitleModel側から呼び出されるメソッド群
 */
public interface SubtitleViewListener {  

  void onViewAdded(SubFileView subFile);
  void onViewRemoved(SubFileView subFile);
  
}
