/*
 * Left column: a vertical split with the web search panel above the reference subtitles panel,
 * each in a titled pane. init creates both panels and the split, so it must run before the other
 * methods. Settings go on to the reference panel, and the split sizes are kept in
 * ViewSettings.leftPartSizes.
 */
package com.cm55.ve.editor;

import com.cm55.fx.SplitPanel;
import com.cm55.fx.TitledPane;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.subslot.ViewSettings;
import com.cm55.ve.search2.SearchSettingPanel;
import com.google.inject.Inject;

import javafx.scene.layout.Pane;

/**
 * 左の分割ペイン部分。
 * ネット検索パネルが上方、下方は参照字幕パネルとなる。
 */
public class LeftPanel {

  @Inject private SearchSettingPanel.Factory webSearchFactory;
  private SearchSettingPanel webSearchPanel;

  @Inject private ReferenceSubtitlesView.ReferenceSubtitlesViewFactory refFactory;
  private ReferenceSubtitlesView refPanel;
  
  private SplitPanel splitPane;

  void init(AppEnvironment environ) {
    webSearchPanel = webSearchFactory.create(environ);
    refPanel = refFactory.create(environ);

    // Height limits are set on the child panels before they are placed into the split.
    webSearchPanel.setHeightRange(100, 160);
    refPanel.setHeights(200, 300);

    splitPane = new SplitPanel(false,
        new TitledPane("web search", webSearchPanel.getPane()),
        new TitledPane("reference subtitles", refPanel.getPane())
      );
    splitPane.withWeights(0);
  }

  /** 幅設定 */
  public void setPanelWidth(double width) {
    splitPane.getPane().setPrefWidth(width);
  }

  /** 設定を適用する。 */
  public void applySettings(ViewSettings setting) {
    refPanel.applySettings(setting);
    // With no saved sizes, the split keeps its current sizes.
    if (setting.leftPartSizes != null) {
      splitPane.setSizes(setting.leftPartSizes);
    }
  }

  /** 設定を保存する。 */
  public void saveSettings(ViewSettings setting) {
    refPanel.saveSettings(setting);
    setting.leftPartSizes = splitPane.getSizes();
  }

  public Pane getPanel() { return splitPane.getPane();}

}
