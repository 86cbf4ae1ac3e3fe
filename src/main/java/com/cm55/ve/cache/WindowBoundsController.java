/*
 * Restores a window's saved position and size, and saves them again later. An attach method loads
 * the stored bounds object of the given class, applies it to a stage or dialog, and starts a
 * BoundsTracker. saveBounds builds a fresh bounds object from the tracker and the stage's
 * maximized flag, then stores it. saveBounds does nothing until a stage is known.
 */
package com.cm55.ve.cache;

import com.cm55.fx.BoundsTracker;
import com.google.inject.Inject;

import javafx.geometry.Rectangle2D;
import javafx.scene.control.Dialog;
import javafx.stage.Stage;

/**
 * 次回起動時にウインドウの位置とサイズを復元するためのクラス。
 * 
 */
public class WindowBoundsController<T extends Window2> {

  @Inject
  private Serializer.SerializerFactory boundsStoreFactory;

  private Stage stage;
  private Class<T> boundsClass;
  private Serializer<T> boundsStore;
  private BoundsTracker boundsHelper;  
   
  public void attachStage(Stage stage, Class<T> boundsClass) {
    this.stage = stage;
    this.boundsClass = boundsClass;
    this.boundsStore = boundsStoreFactory.create(boundsClass);

    Window2 windowBounds = boundsStore.load();
    windowBounds.applyToStage(stage);
    boundsHelper = new BoundsTracker(stage);
  }
  
  public void attachDialog(Dialog<?> dialog, Class<T> boundsClass) {
    this.boundsClass = boundsClass;
    this.boundsStore = boundsStoreFactory.create(boundsClass);

    Window2 windowBounds = boundsStore.load();
    windowBounds.applyToDialog(dialog);
    // The dialog pane has a scene only until the dialog first closes, so its window is tracked
    // from the first attach on.
    if (boundsHelper != null) return;
    this.stage = (Stage)dialog.getDialogPane().getScene().getWindow();
    boundsHelper = new BoundsTracker(dialog);
  }
  
  /**
   * boundsClass needs a no-arg constructor that newInstance can reach. Any failure there is
   * rethrown unchecked.
   */
  public void saveBounds() {
    if (stage == null) return;
    Rectangle2D bounds = boundsHelper.getBounds();
    T windowBounds;
    try {
      windowBounds = boundsClass.newInstance();
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
    windowBounds.setMaximized(stage.isMaximized());
    windowBounds.setBounds(bounds);
    boundsStore.save(windowBounds);  
  }
  
}
