/*
 * Builds the centre column: a vertical split of the media screen, the subtitle option panel and
 * the subtitle text editor, wrapped in a layout together with the playback controls panel.
 * initLayout creates every part and must run first, because getContent, applySettings and
 * saveSettings use the split and layout it assigns. The option panel's visibility follows the
 * shared REF_OPEN property, and the split sizes move to and from ViewSettings.centerPartSizes.
 */
package com.cm55.ve.editor;

import com.cm55.fx.Layout;
import com.cm55.fx.SplitPanel;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.control.PlaybackControls;
import com.cm55.ve.subslot.ViewSettings;
import com.cm55.ve.media.MediaScreen;
import com.google.inject.Inject;

import javafx.beans.property.BooleanProperty;
import javafx.scene.layout.Region;

/**
 * 動画画面、オプションパネル、編集エリアを上下にレイアウトする。
 * オプションパネルの可視性はREF_OPENで決まる。
 */
public class CenterSplitPane {

  /** 編集エリア */
  @Inject private SubtitleEditArea.SubtitleEditAreaFactory editAreaFactory;

  /**
   * Factory for the option panel placed between the media screen and the edit area.
   */
  @Inject private SubtitleArea.SubtitleAreaFactory optionPanelFactory;

  /**
   * Factory for the playback controls panel laid out next to the split.
   */
  @Inject private PlaybackControls.PanelFactory sideFactory;
  
  private SubtitleArea optionPanel;
  
  /** 編集領域 */
  private SubtitleEditArea editArea;

  /** 分割ペイン */
  private SplitPanel splitPane;

  /** 分割ペインの配置元 */
  private Layout contentPane;

  /**
   * 中央部分をレイアウトする。
   * @param mediaScreen 動画エリア
   */
  public void initLayout(AppEnvironment environ, MediaScreen mediaScreen) {
    // Both parts are created from the same environment, so the edit area's control can be
    // published as environ.focusNode right after.
    optionPanel = optionPanelFactory.create(environ);
    editArea = editAreaFactory.create(environ);

    // 編集上のフォーカスコントロールは編集エリアだ
    environ.focusNode = editArea.getEditorControl();

    splitPane = new SplitPanel(
        false,
        mediaScreen.getPane(),
        optionPanel.setPrefHeight(100).setMinHeight(30).getRegion(),
        editArea.setPrefHeight(100).setMinHeight(30).getArea()
      ).withWeights(1, 2);
    
    // パネル0は動画画面、パネル1はオプションパネル
    splitPane.getPanels()[1].bindVisible((BooleanProperty)environ.get("REF_OPEN"));
    splitPane.setSpacing(environ.spacing);
    
    contentPane = new Layout(
        null,
        splitPane.getPane(),
        sideFactory.create(environ).getRoot()
      );
  }

  /** 中央分割パネルのレイアウトで使用 */
  public Region getContent()  {
    return contentPane.getPane();
  }
  
  /** 設定を適用する。 */
  public void applySettings(ViewSettings panelSetting) {
    // When no sizes were saved, the split keeps the sizes it already has.
    if (panelSetting.centerPartSizes != null) splitPane.setSizes(panelSetting.centerPartSizes);
  }

  /** 設定を保存する。 */
  public void saveSettings(ViewSettings panelSetting) {
    panelSetting.centerPartSizes = splitPane.getSizes();
  }

}
