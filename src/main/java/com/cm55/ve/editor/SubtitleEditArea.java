/*
 * Text area for the currently selected subtitle slot, with a "set" button in its bottom-right
 * corner that opens the editor settings panel. A listener on the SlotSelector copies the selected
 * slot's text into the area, and each text change goes back to the selector: it updates the slot,
 * removes it when the text is emptied, or creates a slot when none is selected. The updatingText
 * flag keeps these two paths from feeding each other. Key presses handle Ctrl+F and Ctrl+S through
 * the SubtitleEditor in the environment and pass every key to the FunctionKeyHandler.
 */
package com.cm55.ve.editor;

import com.cm55.fx.ActionButton;
import com.cm55.fx.TextAreaBuilder;
import com.cm55.ve.cache.SettingsManager;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.subslot.FunctionKeyHandler;
import com.cm55.ve.subslot.SlotSelector;
import com.cm55.ve.search.TextSlot;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.scene.control.Control;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.text.Font;

/**
 * テキスト編集エリア。
 */
public class SubtitleEditArea {

  private AppEnvironment environ;

  private Pane pane;
  
  /** テキスト編集フィールド */
  private TextAreaBuilder textField;

  /** 現在編集中の字幕 */
  private TextSlot subtitle;

  /** 「set」ボタン */
  private ActionButton button;
  
  private FunctionKeyHandler functionKeyHandler;

  @Singleton
  public static class SubtitleEditAreaFactory {
    @Inject private Provider<SubtitleEditArea> areaProvider;
    
    public SubtitleEditArea create(AppEnvironment environ) {
      // Taking the instance from the provider fills settingsManager and settingPanelFactory before
      // init uses them.
      SubtitleEditArea area = areaProvider.get();
      area.init(environ);
      return area;
    }
  }
  
  /**
   * 初期化。
   */
  private void init(AppEnvironment environ) {
    this.environ = environ;
    
    functionKeyHandler = environ.getByType(FunctionKeyHandler.class);
    // initModel registers a listener that uses textField, which initEditor creates next; the
    // listener relies on no slot notification arriving between these two calls.
    initModel();
    initEditor();

    // 設定パネルを開くボタン
    button = new ActionButton("set", event->{
      // The settings panel is created on the first click and reused on later clicks.
      if (settingPanel==null) settingPanel = settingPanelFactory.create(environ);
      settingPanel.handleEvent(pane, null);
    });
    
    pane = new Pane() {
      @Override
      public void layoutChildren() {
        super.layoutChildren();
        double paneWidth = pane.getWidth();
        double paneHeight = pane.getHeight();
        
        // The text area fills the whole pane and the button is placed on top of it.
        textField.getControl().resize(paneWidth, paneHeight);
        
        double buttonWidth = button.getNode().getWidth();
        double buttonHeight = button.getNode().getHeight();
        
        // 配置
        double buttonX = paneWidth - buttonWidth - 5;
        // Example: a 300 by 100 pane with a 40 by 25 button puts the button at (255, 70), 5 pixels
        // in from the right and bottom edges.
        double buttonY = paneHeight - buttonHeight - 5;
        button.getNode().relocate(buttonX, buttonY);
      }
    };
    
    pane.getChildren().addAll(textField.getControl(), button.getNode());
  }
  
  /** 表示高さ */
  public SubtitleEditArea setPrefHeight(double height) {
    pane.setPrefHeight(height);
    return this;
  }

  public SubtitleEditArea setMinHeight(double height) {
    pane.setMinHeight(height);
    return this;
  }
  
  /** モデルを初期化する。 */
  private void initModel() {
    
    SlotSelector model = environ.getByType(SlotSelector.class);
    model.addSlotListener(subSlot -> {
      // Skips notifications raised while updateText is changing the model, so the text being typed
      // is not overwritten.
      if (updatingText) return;
      
      // 選択された時にテキストを表示
      subtitle = subSlot;
      // With no slot selected the area is emptied and the next typed text creates a new slot in
      // updateText.
      if (subtitle == null) { textField.clear(); return; }
      
      String s = subtitle.getTrimmedContent();
      textField.setText(s);
      textField.setCaretPosition(s.length()); // テキストフィールドで常にカーソルを末尾にする
    });

  }

  @Inject private SettingsManager settingsManager;
  @Inject private EditorSettingPanel.EditorSettingPanelFactory settingPanelFactory;
  private EditorSettingPanel settingPanel;
  
  
  /**
   * エディタを初期化する。
   */
  private void initEditor() {
    // フォント
    textField = new TextAreaBuilder()
      .setFont(
        Font.font(
          environ.fontFamily(), 
          settingsManager.getSettings().editFontSize
        )
      )
      .setWrapText(true)
      .setEditable(true)
      // 編集内容の変更
      .onTextChanged(value->updateText(value))
      // 特殊キーのハンドリング
      .onKeyPressed(e->{
        KeyCode keyCode = e.getCode();
        
        // コントロールキーが押されていたら、コントロールキー系統を処理する
        if (e.isControlDown()) {
          // The editor is looked up at key time because EditSubtitlesPanel registers it after this
          // area is built.
          SubtitleEditor editor = environ.getByType(SubtitleEditor.class);
          switch (keyCode) {
          case F: editor.showSearch(); break;
          case S: editor.save(); break;
          }
        } 

        // Runs for every key, Ctrl held or not, after any Ctrl+F or Ctrl+S action.
        functionKeyHandler.runFunctionKey(keyCode);
      });
  }

  /**
   * True only while updateText is calling into the SlotSelector.
   */
  private boolean updatingText;

  /**
   * テキストの更新を行う
   */
  private void updateText(String text) {
    SlotSelector model = environ.getByType(SlotSelector.class);
    updatingText = true;
    try {
      if (subtitle != null) {
        // Emptying the text of the current slot deletes the slot and leaves no current slot here.
        if (text.length() == 0) {
          // モデルに対して現在の要素を削除
          model.removeCurrentSlot();
          subtitle = null;
        } else {
          // モデルに対して現在の要素のテキストを更新
          model.updateText(text);
        }
      } else {
        // With no current slot, the first typed text creates a new slot, which becomes the target
        // of later edits.
        subtitle = model.createSlotFromText(text);
      }
    } finally {
      // The flag is reset even when the model throws, so the slot listener is not left blocked.
      updatingText = false;
    }
  }

  public Region getArea() { return pane; }

  public Control getEditorControl() { return textField.getControl(); };

}
