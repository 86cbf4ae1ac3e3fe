/*
 * Shows the video image in an undecorated dialog that covers its owner window. open borrows the
 * fitter's image view, fits it with no padding and blocks in showAndWait until close hides the
 * window, then removes the view again. attach must run before open, since open reads the anchor
 * and fitter that attach stores.
 */
package com.cm55.ve.media;

import com.cm55.fx.Callback;
import com.cm55.ve.control.AppEnvironment;

import javafx.scene.Node;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public class OverlayDialog {

  private Dialog<Object> dialog = new Dialog<>();
  private DialogPane pane = dialog.getDialogPane();
  private Pane content = new Pane();
  
  private Node anchor;
  private Window stage;
  private Window ownerWindow;
  
  private ImageFitter imageFitter;
  private AppEnvironment environment;
  
  private Callback<KeyEvent> keyCallback;
  
  public OverlayDialog() {
    
    // ダイアログペインにコンテントを設定する。ボタンの設定は時にしない。
    pane.setContent(content);
    
    dialog.initStyle(StageStyle.UNDECORATED);

    // The dialog's own window; hiding it ends showAndWait in open.
    stage = pane.getScene().getWindow();

    pane.setFocusTraversable(true);
    
    pane.setOnKeyPressed(event->{
      KeyCode code = event.getCode();
      // Escape closes the dialog, and the key, Escape included, still goes to the key callback.
      if (code == KeyCode.ESCAPE) close();  
      dispatchKey(event);
    });
    
  }
  
  public void attach(AppEnvironment environment, Node node, ImageFitter imageFitter) {
    this.environment = environment;
    environment.putByType(OverlayDialog.class, this);
    this.anchor = node;
    this.imageFitter = imageFitter;
    
    // On the dialog pane, a click closes the dialog and a drag seeks the media.
    new MouseSeeker(environment, pane) {

      @Override
      protected void onClick() {
        close();
      }
      
      @Override
      protected void onSeek(long destTime) {
        environment.mediaControl.seek(destTime);
      }
      
    };
  }

  private void dispatchKey(KeyEvent event) {
    if (keyCallback != null) keyCallback.callback(event);
  }
  
  public void setKeyCallback(Callback<KeyEvent> callback) {
    this.keyCallback = callback;
  }

  public void open() {
    
    // The owner is taken from the anchor's window on the first open only and reused afterwards.
    if (ownerWindow == null) {
      ownerWindow = anchor.getScene().getWindow();
      dialog.initOwner(ownerWindow);
    }
    
    double x = ownerWindow.getX();
    double y = ownerWindow.getY();
    double width = ownerWindow.getWidth();
    double height = ownerWindow.getHeight();
    // Position and size are copied from the owner window on each open, so a moved or resized
    // window is still covered.
    dialog.setX(x); dialog.setY(y);
    pane.setPrefWidth(width); pane.setPrefHeight(height);

    content.getChildren().add(imageFitter.view);
    imageFitter.fit(width, height, 0);

    pane.requestFocus();
    dialog.showAndWait();

    // Detach the image view from the dialog again
    content.getChildren().remove(imageFitter.view);
  }
  
  public boolean isOpen() {
    return dialog.isShowing();
  }
  
  public void close() {
    stage.hide();
  }
  
}
