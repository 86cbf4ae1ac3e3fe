/*
 * Tracks which subtitle slot lies under the media's playback time and lets its text be edited.
 * initialize must run first: it takes the model, builds a locator over the model's file list and
 * hooks the media time listener. Each time update looks up the slot at that time. Listeners fire
 * only when the found slot instance differs from the last one, including a change to or from null.
 */
package com.cm55.ve.subtitle.model;

import com.cm55.fx.Callback;
import com.cm55.fx.CallbackHub;
import com.cm55.fx.Channel;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.media.MediaControl;
import com.cm55.ve.search.SubFile;
import com.cm55.ve.search.SubtitleLocator;
import com.cm55.ve.search.TextSlot;

public class SubtitleController {
  private MediaControl mediaControl;
  
  private SubtitleModel model;
  private CallbackHub notifier = new CallbackHub();
  private Channel<TextSlot> slotListeners =new Channel<>();
  private SubtitleLocator slotFinder;
  
  private TextSlot currentSlot;
  
  public void initialize(AppEnvironment environ) {
    this.mediaControl = environ.mediaControl;
    this.model = environ.getByType(SubtitleModel.class);
    mediaControl.addTimeListener(time->updateCurrentSlot(time));
    slotFinder = new SubtitleLocator(model.getSubFiles());
  }
    
  public void addSlotListener(Callback<TextSlot> callback) {
    notifier.listen(slotListeners, callback);
  }  
  
  /**
   * Re-runs the lookup with the current media time, so the current slot follows changes such as a
   * dragged file offset while playback is stopped.
   */
  public void refresh() {
    updateCurrentSlot(mediaControl.getTime());
  }
  
  public void setSubtitleText(String text) {
    // Edits are ignored when no slot is current, or when the slot's file or the slot itself is no
    // longer in the model's lists. This keeps a stale slot from being changed and flagged.
    if (currentSlot == null) return;
    SubFile subFile =currentSlot.getSubFile();     
    int fileIndex = model.getSubFiles().indexOf(subFile);
    if (fileIndex < 0) return;
    int slotIndex = subFile.getSubSlots().indexOf(currentSlot);
    if (slotIndex < 0) return;
 
    currentSlot.setText(text);
    // Both the source file and the model are flagged, so getUnsavedWarning reports both kinds of
    // unsaved change.
    subFile.modifiedProperty.set(true);
    model.modifiedProperty().set(true);
  }
  
  
  private void updateCurrentSlot(long time) {
    TextSlot subSlot = slotFinder.getSlotAt(time);
    // Compares by identity, so repeated time updates inside the same slot send no notification.
    if (currentSlot == subSlot) return;    
    currentSlot = subSlot;
    notifier.fire(slotListeners, subSlot);
  }
  
  public TextSlot getCurrentSlot() {
    return currentSlot;
  }
  
}
