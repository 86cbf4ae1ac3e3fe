/*
 * Main window body: a horizontal split of the left panel, the centre column and the subtitle
 * editor panel. init initialises each child first, because their panes exist only after that, and
 * it needs screenSetup already initialised so that mainScreen is set. The left panel shows only
 * while REF_OPEN is true, the same property that shows the centre option panel. Settings and
 * recover state are passed on to the children, and the outer split sizes are kept in
 * mainPartSizes.
 */
package com.cm55.ve.editor;

import com.cm55.fx.SplitPanel;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.subslot.ViewSettings;
import com.google.inject.Inject;

import javafx.beans.property.BooleanProperty;
import javafx.scene.layout.Pane;

/** 
 * 左側、中央、右側のパネルを横に並べるメイン画面。
 */
public class MainLayout {
  
  /**
   * 左側のパネル
   */
  @Inject private LeftPanel leftPanel; 

  /** 
   *  中央部分
   */
  @Inject private CenterSplitPane centerPanel;
  
  /**
   *  右側のパネル
   */
  @Inject private EditSubtitlesPanel rightPanel;
    
  private SplitPanel splitPane;
  
  public void init(AppEnvironment environ, ScreenSetup screenSetup) {

    // The centre panel is initialised before the right panel, but its edit area looks up the
    // SubtitleEditor only when a key is pressed, so the editor registered by rightPanel.init is in
    // place by then.
    leftPanel.init(environ);
    centerPanel.initLayout(environ, screenSetup.mainScreen);
    rightPanel.init(environ);
    
    // 左パネル、編集パネルの幅は最小限にしておく
    leftPanel.setPanelWidth(100);
    rightPanel.setPanelWidth(100);
  
    // 三分割ペイン
    splitPane = new SplitPanel(
      true, 
      leftPanel.getPanel(),
      centerPanel.getContent(),
      rightPanel.getPanel()
    )
      .withWeights(0, 2)
      ;
    
    // 左パネルの可視性はREF_OPENで決まる。
    splitPane.getPanels()[0].bindVisible((BooleanProperty)environ.get("REF_OPEN"));

    splitPane.setSpacing(environ.spacing);
  }
  
  /** ペインを取得する */  
  public Pane getPanel() { return splitPane.getPane(); }
  
  public void applyState(ViewSettings.RecoverState state) {
    // Only the right panel takes recover state: the file being edited.
    rightPanel.applyState(state);
  }

  /** 設定を適用する。 */
  public void applySettings(ViewSettings setting) {
    // The outer sizes are applied only when saved ones exist; the children then apply their own
    // settings.
    if (setting.mainPartSizes != null) {
      splitPane.setSizes(setting.mainPartSizes);
    }
    leftPanel.applySettings(setting);
    centerPanel.applySettings(setting);
    rightPanel.applySettings(setting);
  }

  /** 設定を保存する。 */
  public void saveSettings(ViewSettings setting) {
    
    setting.mainPartSizes = splitPane.getSizes();
    
    // 個々のパネルから設定を保存
    leftPanel.saveSettings(setting);
    rightPanel.saveSettings(setting);
    centerPanel.saveSettings(setting);
    
  }

  
}
