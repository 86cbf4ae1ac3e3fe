/*
 * Wraps a SubtitleEditor in a titled pane for the right side of the main window and passes
 * settings and recover-state calls on to it. init must run before the other methods, since they
 * use the editor and pane it creates.
 */
package com.cm55.ve.editor;

import com.cm55.fx.TitledPane;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.subslot.ViewSettings;
import com.google.inject.Inject;

import javafx.scene.layout.Pane;

/**
 * 右パネルの設定をする。
 */
public class EditSubtitlesPanel {

  @Inject private SubtitleEditor.SubtitleEditorFactory editorFactory;
  private SubtitleEditor editor;
  private Pane panel;
  
  public void init(AppEnvironment environ) {
    editor = editorFactory.create(environ);
    // Registers the editor by type in the environment; SubtitleEditArea looks it up this way to
    // handle Ctrl+F and Ctrl+S.
    environ.putByType(SubtitleEditor.class, editor);
    panel = new TitledPane("editing subtitles", editor.getPanel());
  }
    
  /** ペインを取得する */  
  public Pane getPanel() { return panel; }
  
  /** 幅設定 */
  public void setPanelWidth(double width) {
    panel.setPrefWidth(width);
  }

  /** 設定を適用する。 */
  public void applySettings(ViewSettings setting) {
    editor.applySettings(setting);
  }

  /** 復帰状態を適用する */
  public void applyState(ViewSettings.RecoverState state) { editor.applyState(state); }
  
  /**
   * Records the editor's current file, which is null when nothing has been loaded or saved yet, so
   * applyState can reload it later.
   */
  public void saveState(ViewSettings.RecoverState state) { state.subEditFile.setFile(editor.getFile()); }
  
  
  /** 設定を保存する。 */
  public void saveSettings(ViewSettings setting) {
    editor.saveSettings(setting);
    // Saving settings also stores the recover state into setting.recoverState.
    saveState(setting.recoverState);
  }
  
}
