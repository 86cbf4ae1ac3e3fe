/*
 * Shows the current reference subtitle text in a read-only, wrapping text area that fills its
 * pane. The text follows SubRefList events: a null text clears the area and any other text
 * replaces it. Key presses are passed to the FunctionKeyHandler taken from the environment.
 * Gaining focus hands focus back to the environment and runs a WebSearcher over the area's text,
 * which may send a query to the registered SearchRunner.
 */
package com.cm55.ve.editor;

import com.cm55.fx.TextAreaBuilder;
import com.cm55.ve.cache.SettingsManager;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.subslot.FunctionKeyHandler;
import com.cm55.ve.subslot.SubRefList;
import com.cm55.ve.search2.SearchRunner;
import com.cm55.ve.util.WebSearcher;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.scene.input.KeyCode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.text.Font;

public class SubtitleArea {

  private Pane pane;
  private TextAreaBuilder textArea;
  private FunctionKeyHandler functionKeyHandler;

  @Inject
  private SettingsManager settingsManager;
  private AppEnvironment environ;
  
  @Singleton
  public static class SubtitleAreaFactory {
  
    @Inject
    private Provider<SubtitleArea> provider;
    
    /**
     * SubRefList and FunctionKeyHandler must be in the environment before create, because init
     * reads both.
     */
    public SubtitleArea create(AppEnvironment environ) {
      SubRefList subRefList = environ.getByType(SubRefList.class);
      SubtitleArea area = provider.get();
      area.init(environ, subRefList);
      return area;
    }

  }

  private void init(AppEnvironment environ, SubRefList subRefList) {
    this.environ = environ;
    this.functionKeyHandler = environ.getByType(FunctionKeyHandler.class);
    
    textArea = new TextAreaBuilder(); 
    textArea.setEditable(false);
    
    // 字幕領域において各種機能キーを受け付ける
    textArea.onKeyPressed(event -> {
      KeyCode keyCode = event.getCode();
      functionKeyHandler.runFunctionKey(keyCode);
    });
    
    textArea.setWrapText(true);
    // Font family comes from the environment and size from the stored edit font size setting.
    textArea.setFont(Font.font(environ.fontFamily(), settingsManager.getSettings().editFontSize));
    
    // The callbacks give WebSearcher the area's text, caret and selection; searchFor looks up the
    // SearchRunner on each call rather than once.
    WebSearcher webSearcher = new WebSearcher(new WebSearcher.Callbacks() {
      @Override
      public String getText() {
        return textArea.getText();
      }
      @Override
      public int getCaretPosition() {
        return textArea.getCaretPosition();
      }
      @Override
      public void selectRange(int from, int to) {
        textArea.getControl().selectRange(from, to);
      }
      @Override
      public String getSelectedText() {
        return textArea.getSelectedText();
      }
      @Override
      public void searchFor(String text) {
        environ.getByType(SearchRunner.class).setQuery(text);
      }
    });
    
    // 字幕領域にフォーカスが入ったときの処理
    textArea.setOnFocus(t -> {
      environ.requestFocus();
      webSearcher.search();
    });
    
    // The text area is unmanaged, so this override is what sizes it: on each layout pass it is
    // resized to the pane's full width and height.
    pane = new Pane() {
      @Override
      public void layoutChildren() {
        super.layoutChildren();
        double paneWidth = pane.getWidth();
        double paneHeight = pane.getHeight();
        // ペインサイズにテキストエリアのサイズを合わせる
        textArea.getControl().resize(paneWidth, paneHeight);
      }
    };
    pane.getChildren().addAll(textArea.getControl());
    textArea.getControl().setManaged(false);
    subRefList.addListener(e -> {
      if (e.text == null) {
        textArea.clear();
        return;
      }
      textArea.setText(e.text);
    });
  }
  
  /**
   * Both setters return this so calls can be chained.
   */
  public SubtitleArea setPrefHeight(double height) {
    pane.setPrefHeight(height);
    return this;
  }
  
  public SubtitleArea setMinHeight(double height) {
    pane.setMinHeight(height);
    return this;
  }
  
  public Region getRegion() {
    return pane;
  }

}
