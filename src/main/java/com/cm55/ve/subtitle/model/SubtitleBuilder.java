/*
 * Flattens every source subtitle file of a model into one list of slots on the shared timeline,
 * then wraps that list in a new file object. Files are visited in list order, and slots in each
 * file's own order. Each slot is rebuilt with its lines and a span shifted by its file's offset.
 */
package com.cm55.ve.subtitle.model;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.search.SubFile;
import com.cm55.ve.search.SubFile.SubFileFactory;
import com.cm55.ve.search.TextSlot;
import com.cm55.ve.search.TextSlot.TextSlotBuilder;
import com.cm55.ve.search.TextSlot.TextSlotFactory;
import com.cm55.ve.util.TimeSpan;
import com.cm55.ve.util.TimeSpan2;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class SubtitleBuilder {

  @Inject
  private SubFileFactory subFileFactory;
  @Inject
  private TextSlotFactory slotBuilderFactory;
  @Inject
  private SubtitleViewFactory viewFactory;
  
  public SubFile buildSubFile(
      AppEnvironment environ, SubtitleModel model) {
    
    List<TextSlot> subSlots = new ArrayList<>();    
    model.getSubFiles().forEach(subFile->{ 
      long offset = subFile.getOffset();
      subFile.getSubSlots().forEach(subSlot->{
        TimeSpan timeSpan = subSlot.getTimeSpan();
        // Absolute start is the file offset plus the slot's file-relative start, and the length is
        // kept. For example, offset 5000 and a slot at 1200 lasting 800 give a span from 6200
        // lasting 800.
        TextSlotBuilder builder = slotBuilderFactory.create(
            environ, TimeSpan2.ofDuration(offset + timeSpan.getStart(), timeSpan.getLength()), viewFactory);        
        builder.addLines(subSlot.getLines());
        TextSlot built = builder.build();
        subSlots.add(built);
      });      
    });
    // The slots list is in file order and then slot order, matching the order of the model's list.
    return subFileFactory.create(environ, null, subSlots, viewFactory);
  }
  
}
