/*
 * Queues search URLs and opens them one at a time on a daemon worker thread, using the browser
 * that was last prepared successfully. selectBrowser prepares a browser and makes it current.
 * addUrl refuses a URL when no browser is current or three are already waiting. The worker takes
 * each URL, reports the new queue size to listeners on the JavaFX thread, then opens it.
 * currentBrowser is shared between the calling thread and the worker, so it is read and written
 * under the object lock.
 */
package com.cm55.ve.search2;

import com.cm55.fx.Callback;
import com.cm55.fx.CallbackHub;
import com.cm55.fx.Channel;
import com.cm55.ve.browser.ChromeBrowser;
import com.cm55.ve.browser.DesktopBrowser;
import com.cm55.ve.browser.UrlOpener;
import com.cm55.fx.Dialogs;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javafx.application.Platform;
import javafx.scene.Node;

/**
 * 検索エンジン・辞書へのアクセスを行う。
 * 複数リクエストのキューや、複数ブラウザなどを考慮
 * 
 */
@Singleton
public class BrowserController {

  private CallbackHub notifier = new CallbackHub();
  private Channel<Integer> pageCount = new Channel<>();
  private BlockingQueue<String> urlQueue = new LinkedBlockingQueue<>();
  private Thread worker;
  private UrlOpener currentBrowser;
  /**
   * addUrl rejects a URL once this many are already waiting, so the status count stays small.
   */
  private static final int MAX_QUEUE_SIZE = 3;
  
  @Inject private DesktopBrowser defaultBrowser;
  @Inject private ChromeBrowser chromeDriverBrowser;

  public BrowserController() {
    // キューからURLを取り出し、現在のブラウザで開く
    worker = new Thread() { public void run() { 
      while (true) {
        String url;
        try {
          url = urlQueue.take();
          // Notifying after take makes the shown count drop as soon as a URL leaves the queue; for
          // example, 2 waiting becomes 1.
          notifyPageCount();
        } catch (InterruptedException ex) {
          // Interruption is the only way out of the loop, and it ends the worker thread.
          break;
        }
        // The current browser is read when the URL is opened, not when it was queued, so a browser
        // change also applies to URLs already waiting.
        getCurrentBrowser().open(url);
      }
    } }; 
    // A daemon, so the waiting worker does not keep the program running after the last window.
    worker.setDaemon(true);
    worker.start();
  }
  
  public void addPageListener(Callback<Integer> callback) {
    notifier.listen(pageCount, callback);
  }
  
  public synchronized UrlOpener getCurrentBrowser() {
    return currentBrowser;
  }
  
  private UrlOpener[] browsers = null;
  
  /** 検索設定の変更時、ブラウザの選択時に呼び出される */
  public boolean selectBrowser(Node parentNode, int browserIndex) {
    if (browsers == null) {
      // Built lazily because injected fields are not yet set while the constructor runs; index 0
      // and 1 follow the order of SearchSetting.SUPPORTED_BROWSERS.
      browsers = new UrlOpener[] {defaultBrowser, chromeDriverBrowser};
    }
    UrlOpener browser = browsers[browserIndex];
    if (tryBrowser(parentNode, browser)) return true;    
    // tryBrowser assigns currentBrowser only on success, so after this warning the previously
    // working browser, or null, stays current.
    Dialogs.showWarning(parentNode, 
        "Could not get browser control.\nPlease change browser selection."
        +"\n\n"
        +"ブラウザのコントロールが得られません。\nブラウザの選択を変更してください");
    return false;
  }
  
  /** 指定されたブラウザを準備する */
  private synchronized boolean tryBrowser(Node node, UrlOpener browser) {
   if (!browser.prepare(node)) return false;
   currentBrowser = browser;
   return true;
  }
  
  /** URLを追加する */
  public boolean addUrl(String url) {
    if (getCurrentBrowser() == null) return false;
    if (urlQueue.size() >= MAX_QUEUE_SIZE) return false;
    urlQueue.add(url);
    notifyPageCount();
    return true;
  }
  
  private void notifyPageCount() {
    // The size is read when the runnable executes on the JavaFX thread, so it may already include
    // later adds or takes.
    Platform.runLater(() -> notifier.fire(pageCount, urlQueue.size()));
  }
  
}
