/*
 * Checks two search rules: SearchRunner.encodeQuery turns every whitespace character into a space
 * before percent-encoding in the given charset, and BrowserController refuses URLs until a browser
 * is selected, then lets at most three wait behind one still being opened.
 */
package com.cm55.ve.search2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cm55.subsupport.Fx;
import com.cm55.ve.browser.DesktopBrowser;
import com.google.inject.Guice;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class SearchRulesTest {

  @Test
  void queryIsEncodedWithTheEnginesEncodingAfterWhitespaceBecomesSpaces() {
    SearchRunner runner = new SearchRunner();
    assertEquals("caf%C3%A9+au+lait", runner.encodeQuery("café\tau\nlait", ""));
    // The full-width space between the words counts as whitespace too, so it also becomes '+'.
    assertEquals("%93%FA%96%7B+%8C%EA", runner.encodeQuery("日本　語", "Shift_JIS"));
    // An encoding no one knows leaves the query as it is.
    assertEquals("a b", runner.encodeQuery("a\tb", "no-such-encoding"));
  }

  @Test
  void atMostThreeUrlsWaitWhileTheBrowserIsBusy() throws Exception {
    Fx.launcher();
    CountDownLatch opened = new CountDownLatch(1);
    CountDownLatch release = new CountDownLatch(1);
    // open blocks until release is counted down, so the first URL keeps the browser busy and later
    // URLs have to queue.
    DesktopBrowser busy = new DesktopBrowser() {
      @Override
      public boolean open(String url) {
        opened.countDown();
        try {
          release.await();
        } catch (InterruptedException ex) {
        }
        return true;
      }
    };
    BrowserController controller = Guice.createInjector(binder -> binder.bind(DesktopBrowser.class).toInstance(busy))
        .getInstance(BrowserController.class);
    assertFalse(controller.addUrl("http://localhost/0"), "no browser chosen yet");
    assertTrue(controller.selectBrowser(null, 0));
    assertTrue(controller.addUrl("http://localhost/1"));
    // Once open has started, URL 1 is no longer waiting, so URLs 2 to 4 fill the three waiting
    // places and URL 5 is refused.
    assertTrue(opened.await(10, TimeUnit.SECONDS));
    for (int i = 2; i <= 4; i++) assertTrue(controller.addUrl("http://localhost/" + i));
    assertFalse(controller.addUrl("http://localhost/5"));
    // Lets the blocked open call return.
    release.countDown();
  }
}
