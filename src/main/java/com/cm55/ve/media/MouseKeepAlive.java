/*
 * Nudges the mouse during playback. A background thread wakes every 30 seconds and, when the
 * stored blocking setting is on and active is true, moves the pointer to where it already is.
 * bindControl ties active to the control's playing and stop events, and the manager persists the
 * setting through a serializer store.
 */
package com.cm55.ve.media;

import com.cm55.ve.cache.Serializer;
import com.cm55.ve.cache.Serialized;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;

public class MouseKeepAlive {

  private static final boolean DEBUG = false;
  
  @Serialized(version = -7270423042870085809L)
  public static class BlockerSetting {
    public boolean blocking = true;
  }
  
  @Singleton
  public static class BlockerSettingStore extends Serializer<BlockerSetting> {
    public BlockerSettingStore() { super(BlockerSetting.class); }
  }
  
  @Singleton
  public static class BlockerManager {
    
    @Inject private BlockerSettingStore settingStore;
    
    private BlockerSetting cached;
    
    @Inject private Provider<MouseKeepAlive> keepAliveProvider;
    
    /**
     * Reads the store on each call, so the thread sees a changed setting when it next wakes.
     */
    public boolean isBlocking() { return loadSetting().blocking; }
    
    public void setBlocking(boolean value) {
      BlockerSetting setting = loadSetting();
      // An unchanged value is not saved again.
      if (setting.blocking == value) return;
      setting.blocking = value;
      saveSetting(setting);
    }
    
    private synchronized BlockerSetting loadSetting() {
      return settingStore.load();
    }
    
    private synchronized void saveSetting(BlockerSetting setting) {
      settingStore.save(setting);
    }
    
    /** Creates a blocker for a particular control */
    public MouseKeepAlive create(MediaControl mc) {
      MouseKeepAlive keepAlive = keepAliveProvider.get();
      keepAlive.bindControl(mc);
      return keepAlive;
    }
  }
  
  /** Two-state : Active or inactive */
  private volatile boolean active = false;
   
  /** Thread object */
  private final Thread thread;

  @Inject private BlockerManager manager;
    
  public MouseKeepAlive() {
    final Robot robot;
    
    // Try to create a Java AWT robot
    try {
      robot = new Robot(); 
    }catch (Exception ex) {
      // Without a robot there is no thread, so setActive ignores every call and active stays
      // false.
      thread = null;
      return;
    }
    
    // Thread that nudges the mouse while active
    thread = new Thread() {
      @Override public void run() { 
        // Loop until we are interrupted        
        while (!isInterrupted()) {
          // Sleep for 30 seconds
          try {
            // An interrupt during the sleep ends the thread, and the loop test catches one that
            // arrives while it is awake.
            Thread.sleep(30 * 1000); 
          } catch (InterruptedException ex) { return; }
          
          // If it should be, jiggle mouse
          if (shouldJiggle()) {
            Point loc = MouseInfo.getPointerInfo().getLocation(); 
            // Moving to the current location leaves the pointer where it is.
            robot.mouseMove(loc.x, loc.y);
          }
        }
      }
    };
    thread.start();
  }
  
  private boolean shouldJiggle() {
    boolean blocking = manager.isBlocking();
    return blocking && active;
  }
  
  private void bindControl(MediaControl mc){
    mc.addPlayingListener(event -> setActive(true));
    mc.addStopListener(event -> setActive(false));
  }
  
  public void setActive(boolean value) {
    // Only the flag changes, and the thread reads it when it next wakes.
    if (active==value) return; 
    if (thread==null) return; 
    active = value;
  }
  
  public boolean isActive() {
    return active;
  }
  
  /** Stop the thread */
  public void stop() {
    // Stop the thread 
    setActive(false);   
    if (thread != null) {
      // The interrupt ends the sleep, and join waits until run has returned.
      thread.interrupt();
      try {
        thread.join();
      } catch (InterruptedException e) { }
    }
  }
  
}
