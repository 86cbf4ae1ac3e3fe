/*
 * Provides an editable text area for the subtitle slot that the shared SubtitleController
 * currently reports. When the controller announces a slot, its trimmed text is loaded with the
 * caret at the end; when it announces null, the area is cleared and disabled. Every text change is
 * sent back through the controller's setSubtitleText, and Ctrl+S saves through the
 * SubtitleListPanel found in environ.
 */
package com.cm55.ve.subtitle;

import com.cm55.fx.TextAreaBuilder;
import com.cm55.ve.cache.SettingsManager;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.search.TextSlot;
import com.cm55.ve.subtitle.model.SubtitleController;
import com.cm55.ve.subtitle.model.SubtitleModel;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Region;
import javafx.scene.text.Font;

public class SubtitleArea {

  private TextAreaBuilder textArea;
  private SubtitleModel concatModel;

  /** 編集中の字幕 */
  private TextSlot currentSubtitle;
  @Inject private SettingsManager settings;

  @Singleton
  public static class Factory {
    @Inject private Provider<SubtitleArea> provider;
    /**
     * The provider supplies an injected instance with settings filled in, and initialize must run
     * before the area is used because it creates the text area.
     */
    public SubtitleArea create(AppEnvironment environ, SubtitleModel subtitlesModel) {
      SubtitleArea area = provider.get();
      area.initialize(environ, subtitlesModel);
      return area;
    }
  }

  @SuppressWarnings("unused")
  private void initialize(AppEnvironment environ, SubtitleModel concatListModel) {

    // 接続する字幕リスト
    concatModel = concatListModel;

    // テキストエリア
    textArea = new TextAreaBuilder()
      .setWrapText(true)
      .setEditable(true)
      .setEnabled(false)
      .onTextChanged(this::updateSubtitle);
    // The font size comes from editFontSize in the application settings, read once when the area
    // is built.
    textArea.setFont(Font.font(environ.fontFamily(), settings.getSettings().editFontSize));
    textArea.onKeyPressed(key -> {
      if (!key.isControlDown()) return;
      if (key.getCode() == KeyCode.S) {
        // The list panel is looked up when the key is pressed, so it only has to be registered in
        // environ by then.
        environ.getByType(SubtitleListPanel.class).save();
      }
    });

    // The SubtitleController must already be in environ when the area is created.
    subtitleSlots = environ.getByType(SubtitleController.class);
    subtitleSlots.addSlotListener(subSlot -> {
      if (subSlot == null) {
        textArea.setEnabled(false).clear();
        currentSubtitle = null;
        return;
      }

      currentSubtitle = subSlot;
      textArea.setEnabled(true);
      String text = currentSubtitle.getTrimmedContent();
      textArea.setText(text);
      // キャレット位置を右端にする
      textArea.setCaretPosition(text.length());

    });
  }

  public TextArea getTextArea() {
    return textArea.getControl();
  }

  private SubtitleController subtitleSlots;

  /**
   * 編集結果を字幕セッションへ更新する
   */
  private void updateSubtitle(String text) {
    // Text changes arriving while no slot is current are not forwarded.
    if (currentSubtitle == null) return;
    subtitleSlots.setSubtitleText(text);
  }

  public Region getNode() {
    return textArea.getControl();
  }
}
