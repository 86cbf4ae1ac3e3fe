/*
 * Wraps a single-choice option control listing SearchSetting.SUPPORTED_BROWSERS, whose selected
 * index is the browser index that BrowserController.selectBrowser expects.
 */
package com.cm55.ve.search2;

import com.cm55.fx.OptionSelector;

import javafx.scene.layout.Region;

public class BrowserSelector {

  private OptionSelector browser = new OptionSelector(false)
      .withOptions(SearchSetting.SUPPORTED_BROWSERS);
  
  public BrowserSelector() {
  }
  
  public void setBrowserIndex(int index) { 
    browser.select(index); 
  }
  
  public int getBrowserIndex() { 
    return browser.getSelectedIndex(); 
  }
    
  public Region getBrowserRegion() { 
    return browser.getRegion(); 
  }
      
}
