/*
 * Keeps a multiline text field in step with the label of the cut point currently selected in the
 * model's tracker. When the selection changes, the listener loads that label into the field and
 * holds the updating flag. The flag stops the resulting text event from writing the label back.
 * Text the user types is written to the selected cut point's label and flags the model through
 * enableCutting. Ctrl-S is passed to the CutPointsEditor found in environ.
 */
package com.cm55.ve.cutpoint;

import com.cm55.fx.Layout;
import com.cm55.fx.TextInput;
import com.cm55.fx.TitledPane;
import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.e.cutpoints.CurrentCutTracker;
import com.cm55.ve.e.cutpoints.CutPoint;
import com.cm55.ve.e.cutpoints.CutPointsModel;

import javafx.scene.input.KeyCode;
import javafx.scene.layout.Pane;

public class CutMemo {

  /** このコントロールを配置する */
  private Pane memoPane;
  private TextInput memoField;
  
  /** 現在選ばれているカットポイント */
  private CutPoint selectedCutPoint;
    
  /** コントロールに書き込むことによる変化するのか、コントロールの内容を書き込むのかを区別する */
  private boolean updating = false;
  
  /** このメモにより制御されるモデル */
  private CutPointsModel model;

  /**
   * Expects a CutPointsModel already registered in environ by type. CutEditorScreen does this
   * before it creates the memo.
   */
  public CutMemo(AppEnvironment environ) {

    model = environ.getByType(CutPointsModel.class);

    // 現在カットポイントの状態を追跡するため、選択中カットポイントモデルを取得
    CurrentCutTracker currentCutTracker = model.getCurrentCutTracker();
   
    // メモ編集フィールドを作成
    memoField = new TextInput().multiline(true)
    .onTextChanged(t->{
      // 自分自身が変更したわけでないなら
      if (!updating) saveMemo();
    })
    .onKeyPressed(e->{
      // コントロールキー押下でないなら何もしない
      if (!e.isControlDown()) return;
      
      // Ctrl-Sならば、カットポイントエディタに処理を依頼
      if (e.getCode() == KeyCode.S) {
        // Looked up on each key press rather than at construction, so the editor only has to be
        // registered by the time Ctrl-S is used.
        environ.getByType(CutPointsEditor.class).saveCutPoints();
      }
    });
    
    // メモ編集コントロール
    memoPane = new TitledPane("cut memo",
      new Layout(null, memoField.getNode(), null).getPane()
    );
    
    // 選択中カットポイントが変化すると表示を変更
    currentCutTracker.addChangeListener(e->{
      // 選択されているものを覚える
      selectedCutPoint = e.cutPoint;
      
      // 変更チェック用ブール値を設定して
      updating = true;
      try {
        // 表示値を変更
        if (selectedCutPoint != null) memoField.setText(selectedCutPoint.label.get()); 
        else memoField.setText("");
      } finally {
        // Cleared in finally, so an exception from setText cannot leave updating stuck at true and
        // silently stop later edits from being saved.
        updating = false;
      }
    });
  }
  
  /**
   * メモを保存する
   */
  private void saveMemo() {
    // Text typed while no cut point is selected is not stored anywhere.
    if (selectedCutPoint == null) return;
    selectedCutPoint.label.set(memoField.getText());
    // Sets the flag that the screen's close and drop checks read as unsaved changes.
    model.enableCutting();
  }
  
  /**
   * 表示部分を取得。これをメインウィンドウ等に配置する。
   * @return 表示部分
   */
  public Pane getPane() {
    return memoPane;
  }
}
