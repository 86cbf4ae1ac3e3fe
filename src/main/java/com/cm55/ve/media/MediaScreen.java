package com.cm55.ve.media;

import com.cm55.ve.control.AppEnvironment;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.Arrays;

import javafx.scene.image.ImageView;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.shape.Rectangle;

/**
 * Main video surface: a clipped pane holding an unmanaged image view placed by ImageFitter. The
 * view can be lent to the overlay dialog.
 */
public class MediaScreen {

  public static final int MARGIN = 5;
  private Pane pane;
  private ImageView imageView;
  private WritableImage image;
  private Rectangle clip;
  private ImageFitter fitter;
  
  @Inject private OverlayDialog dialog;

  private void build(AppEnvironment environment, int drawWidth, int drawHeight) {
  
    // メインペインは通常の表示場所である
    pane = new Pane();
    pane.setMinWidth(100); pane.setMinHeight(100);
    // The preferred size is half the image, e.g. 1920x1080 gives 960x540; the image keeps its full
    // size.
    pane.setPrefSize(drawWidth/2, drawHeight/2);
    pane.widthProperty().addListener((o,ov,nv)->{ refit(); });
    pane.heightProperty().addListener((o,ov,nv)->{ refit(); });
    
    // ペインのクリップ。イメージが余白領域を侵食しないように
    clip = new Rectangle(0, 0, 1, 1);
    // The clip stays 1x1 until the first refit sets it to the pane size.
    pane.setClip(clip);
    
    // ペインにイメージをのせる。メインのイメージはメモリブロックを使うWriteableImage
    image = new WritableImage(drawWidth, drawHeight);
    imageView = new ImageView(image);
  
    // imageviewもpaneもpreserveRatioがないので、自分でアスペクト比を保つようにする
    pane.getChildren().addAll(imageView);
    // Unmanaged, so the pane's layout neither moves nor resizes it; the fitter places it.
    imageView.setManaged(false);
  
    // ボタンペインを構築。
    Pane buttonPane = new Pane();
    buttonPane.getChildren().add(environment.develLabel.getNode());
    pane.getChildren().add(buttonPane);
    // Unmanaged for the same reason: its position is not set by the pane's layout.
    buttonPane.setManaged(false);
    // デフォルトでは表示しない
    environment.develLabel.setVisible(false);
  
    fitter = new ImageFitter(imageView);
    
    // ペインをくるむオーバーレイダイアログを設定
    dialog.attach(environment, pane, fitter);
    
    // A click opens the overlay. A drag here does not seek, because onSeek is not overridden.
    new MouseSeeker(environment, pane) {
      @Override protected void onClick() {
        refreshImage();
      }
    };
  }
 
  public void toggleDialog() {
    if (dialog.isOpen()) {
      dialog.close();
    } else {
      refreshImage();
    }
  }
  
  /**
   * dialog.open blocks until the overlay closes, so the view comes back and is refitted only
   * afterwards.
   */
  private void refreshImage() {
    // Remove the image from the pane, and show it in the overlay dialog
    pane.getChildren().remove(imageView);
    dialog.open();
    // re-add the image to the pane; the clip too follows a resize made while the overlay was open
    pane.getChildren().add(imageView);
    refit();
  }
  
  /**
   * Fills every pixel with ARGB 0, one row at a time.
   */
  public void clearFrame() {
    PixelWriter pixelWriter = image.getPixelWriter();
    int width = (int)image.getWidth(), height = (int)image.getHeight();
    int row[] = new int[width];
    Arrays.fill(row, 0);
    for (int y = 0; y < height; y++) {
      pixelWriter.setPixels(0, y, width, 1, PixelFormat.getIntArgbInstance(), row, 0, width); 
    }
  }

  public WritableImage getImage() { return image; }
  
  public Region getPane() { return pane; }

  public void onVideoSize(int mediaWidth, int mediaHeight) {
    // Height over width, e.g. 1280x720 gives 0.5625.
    fitter.setAspect((float)mediaHeight / (float)mediaWidth);
    refit();
  }

  private void refit() {
    // The new aspect still takes effect in the refit that refreshImage runs after the dialog closes.
    if (dialog.isOpen()) return; // We don't need to refit if the image is not shown
    
    // Clip the image to the assigned size
    double paneWidth = pane.getWidth(), paneHeight = pane.getHeight();
    clip.setWidth(paneWidth); clip.setHeight(paneHeight);
    
    fitter.fit(paneWidth, paneHeight, MARGIN);
  }

  @Singleton
  public static class MediaScreenFactory {
    @Inject private Provider<MediaScreen> provider;
    /**
     * build must run before the screen is used; the screen is also registered in the environment
     * by type.
     */
    public MediaScreen create(AppEnvironment environment, int maxImageWidth, int maxImageHeight) { 
      MediaScreen screen = provider.get();
      screen.build(environment, maxImageWidth, maxImageHeight);
      environment.putByType(MediaScreen.class, screen);
      return screen;
    }
  }
  
}
