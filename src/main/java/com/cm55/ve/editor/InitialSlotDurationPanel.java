/*
 * Titled spinner that edits SlotSettings.initialSlotDuration: applySettings copies the stored
 * value into the spinner and saveSettings writes the spinner value back into the same field.
 */
package com.cm55.ve.editor;

import com.cm55.fx.NumberSpinner;
import com.cm55.fx.TitledPane;
import com.cm55.ve.subslot.SlotSettings;

import javafx.scene.Node;
import javafx.scene.layout.HBox;

public class InitialSlotDurationPanel {
  
  private TitledPane labeled;
  private NumberSpinner spinner = new NumberSpinner(1, 5, 0.1, 1.0 );

  public InitialSlotDurationPanel() {
    
    labeled = new TitledPane(
      "Initial Subtitle Element Size (seconds)", 
      new HBox(spinner.getView())
    );
  }

  public Node getView() { return labeled; }
  
  public void applySettings(SlotSettings setting) {
    spinner.setValue(setting.initialSlotDuration);
  }
  
  public void saveSettings(SlotSettings setting) {
    // Only the passed object is changed; persisting it is left to the caller, as
    // EditorSettingPanel.saveSettings does.
    setting.initialSlotDuration = spinner.getValue();
  }
}
