/*
 * Opens URLs in a Chrome window driven through a Selenium ChromeDriver that stays alive between
 * calls, so repeated opens reuse one browser. prepare must succeed first. It starts the driver
 * from the saved chromedriver file, or else keeps asking the user for the file until one starts or
 * the chooser is cancelled, and it saves the file that worked. open restarts the driver once when
 * showing a page fails. Every non-static method synchronizes on the instance, and a JVM shutdown
 * hook, registered at most once, closes the driver on exit.
 */
package com.cm55.ve.browser;

import com.cm55.fx.FileChooserBuilder;
import com.cm55.fx.ProgressDialog;
import com.cm55.ve.cache.WorkingPathSetting;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;

import javafx.scene.Node;

import org.openqa.selenium.chrome.ChromeDriver;

/**
 * Chrome Driverによる閲覧。起動中に繰り返しurl表示する場合は速い。
 */

@Singleton
public class ChromeBrowser implements UrlOpener {

  private static final boolean driverEnabled = true;
  
  private WorkingPathSetting.WorkingPathSettingLoader settings;
  private boolean shutdownHookRegistered = false;
  private ChromeDriver driver;

  @Inject
  public ChromeBrowser(WorkingPathSetting.WorkingPathSettingLoader serializer) {
    this.settings = serializer;
  }

  /**
   * 表示させる。
   */
  @Override
  public synchronized boolean open(String url) {
    try {
      // A null or dead driver throws here, and the catch below discards it and starts a fresh one
      // using the driver path property last set by startDriver.
      driver.get(url);
      return true;
    } catch (Exception e) {
      // driverが異常状態である可能性があるので、このクラスをリセット
      close();
      try {
        driver = new ChromeDriver();
        registerShutdownHook();
        driver.get(url);
        return true;
      } catch (Exception e1) {
        return false;
      }
    }
  }

  /**
   * Both close and quit are tried and their failures are ignored, so even a half-broken driver
   * ends with the field null; with no driver this returns at once.
   */
  public synchronized void close() {
    if (driver == null) return;
    try {
      driver.close();
    } catch (Exception e) {
    }
    try {
      driver.quit();
    } catch (Exception e) {
    }
    driver = null;
  }

  @Override
  public synchronized boolean prepare(Node dialogReference) {
    // A running driver short-circuits without loading settings or showing dialogs.
    if (driver != null) return true;
    
    WorkingPathSetting setting = settings.load();
    // 保存されたドライバーのファイルがあれば...OK
    File driverFile = setting.path.getFile();
    // A saved file that exists but fails to start falls through to the chooser loop instead of
    // returning false.
    if (driverFile != null && driverFile.exists()) {
      if (startDriver(dialogReference, driverFile)) return true;
    }

    // 繰り返しファイル選択
    while (true) {
      FileChooserBuilder fc = new FileChooserBuilder().setTitle("Specify chromedriver file ... chromedriverファイルを指定してください。");
      File chosenFile = fc.showOpenDialog(dialogReference);
      // Cancelling the chooser ends the loop with false, a file that fails to start reopens the
      // chooser, and only a file that works is saved.
      if (chosenFile == null) break;
      if (startDriver(dialogReference, chosenFile)) {
        setting.path.setFile(chosenFile);
        settings.save(setting);
        return true;
      }
    }
    return false;
  }

  private synchronized boolean startDriver(Node dialogReference, File driverFile) {

    // ChromeDriver finds its executable through this system property, so it must be set before the
    // constructor runs.
    System.setProperty("webdriver.chrome.driver", driverFile.getAbsolutePath());

    ProgressDialog dlg = new ProgressDialog(
      dialogReference, 
      "Loading " + driverFile.getName() + " ... ロード中 " + driverFile.getName(),
      true);
    
    // The driver is built inside the progress dialog's task, and startup errors are printed and
    // turned into false rather than thrown.
    boolean result = dlg.execute(new ProgressDialog.Task<Boolean>() {
      @Override
      public Boolean call() {
        try {
          driver = new ChromeDriver();
          return true;
        } catch (Exception ex) {
          ex.printStackTrace();
          return false;
        }
      }
    });

    if (result) {
      registerShutdownHook();
    }
    return result;
  }

  private synchronized void registerShutdownHook() {
    // The flag keeps repeated restarts from piling up shutdown hooks.
    if (shutdownHookRegistered) return;
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      close();
    }));
    shutdownHookRegistered = true;
  }

}
