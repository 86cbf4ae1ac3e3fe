package com.cm55.ve.control;

import com.cm55.fx.Callback;
import com.cm55.fx.CallbackHub;
import com.cm55.fx.Channel;
import com.cm55.fx.Dialogs;

import java.util.Objects;

/** 進行中メッセージを発行する */
public class OngoingTracker {
  
  private CallbackHub notifier = new CallbackHub();
  private Channel<OngoingEvent> changeChannel = new Channel<>();
  private TaskMessage ongoing;
  
  public void addListener(Callback<OngoingEvent> listener) {
    notifier.listen(changeChannel, listener);
  }
  
  /**
   * With a task running, shows its message as a warning and returns false, so callers such as
   * window closing can refuse to continue.
   */
  public boolean cancelOngoing() {
    if (ongoing == null) return true;
    Dialogs.showWarning(null, ongoing.getMessage());
    return false;
  }
  
  public TaskMessage getOngoing() {
    return ongoing;
  }

  public boolean isIdle() {
    return getOngoing() == null;
  }
  
  /**
   * Tracks at most one running task message and fires an OngoingEvent on its channel each time a
   * task begins or ends; begin hands back a handle tied to the message.
   */
  public OngoingHandle begin(TaskMessage newOngoing) {
    // Only one task can run at a time, so beginning while another runs throws.
    if (ongoing != null) throw new IllegalStateException();
    ongoing = newOngoing;
    notifyListeners();
    return new OngoingHandle(this, ongoing);
  }
  
  public void end(TaskMessage oldOngoing) {
    // The message must equal the current one, so ending another task or ending twice throws.
    if (!Objects.equals(ongoing, oldOngoing)) throw new IllegalStateException();
    ongoing = null;
    notifyListeners();
  }
  
  private void notifyListeners() {
    // The event carries the current message, which is null after end.
    notifier.fire(changeChannel, new OngoingEvent(ongoing));
  }
  
  

}
