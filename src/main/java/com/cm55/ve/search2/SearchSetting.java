/*
 * Holds the persisted search configuration: an ordered engine list, the selected engine index and
 * the selected browser index. The index getters clamp the stored values into range and write the
 * clamped value back. An engine's url is a prefix to which the encoded query is appended.
 * SearchSettingStore is the serializer used to load and save this setting.
 */
package com.cm55.ve.search2;

import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Serializer;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Serialized(version=-90527021052683618l)
public class SearchSetting {

  static SearchEngine[] DEFAULT_ENGINES = {
      new SearchEngine("weblio", "http://ejje.weblio.jp/content/"),
      new SearchEngine("alc", "http://eow.alc.co.jp/search?q=" ),
      new SearchEngine("google translate", "https://translate.google.com/?q=" ),
      new SearchEngine("google", "https://www.google.co.jp/search?q=")
  };
  
  /**
   * A mutable list copied from the defaults, so a new setting starts with the four default
   * engines.
   */
  public List<SearchEngine> engines = new ArrayList<>(Arrays.asList(DEFAULT_ENGINES));
  
  private int engineSelection;
  @Serialized
  public static class SearchEngine {
    public String name;
    public String url;
    private String encoding;
    public SearchEngine() {}
    public SearchEngine(String name, String url) {
      this.name = name;
      this.url = url;
    }
    public SearchEngine(String name, String url, String encoding) {
      this.name = name;
      this.url = url;
      // encoding must not be null here, since it is trimmed.
      this.encoding = encoding.trim();
    }
    public String getEncoding() {
      // The two-argument constructor leaves encoding null, which reads back as an empty string.
      if (encoding == null) return "";
      return encoding;
    }
    @Override
    public String toString() {
      return name+","+url;
    }
  }

  public int getEngineSelection() {
    // Clamped into 0..size-1; with 3 engines, 5 becomes 2 and -1 becomes 0, and with an empty list
    // the result is -1.
    engineSelection = Math.max(0, engineSelection);
    engineSelection = Math.min(engineSelection, engines.size()-1);
    return engineSelection;
  }
  public void setEngineSelection(int value) { engineSelection = value; }
  
  
  private int browserSelection = 0;
  public void setBrowserSelection(int index) { browserSelection = index; }
  public int getBrowserSelection() {
    browserSelection = Math.max(0, browserSelection);
    // Clamped the same way into 0..1, matching the browser array in BrowserController.
    return browserSelection = Math.min(browserSelection, SUPPORTED_BROWSERS.length-1);
  }
  /**
   * The order must match the browser array in BrowserController.selectBrowser.
   */
  public static String[] SUPPORTED_BROWSERS = { "Default Browser", "chromedriver" };
  
  @Override
  public String toString() {
    StringBuilder s = new StringBuilder();
    s.append("engineSelection "+engineSelection+"\n");
    s.append("browserSelection "+browserSelection+"\n");
    for (SearchEngine e: engines) s.append(""+e+"\n");    
    return s.toString();
  }
  
  @Singleton
  public static class SearchSettingStore extends Serializer<SearchSetting> {
    
    public SearchSettingStore() { super(SearchSetting.class); }

  }
  
}
