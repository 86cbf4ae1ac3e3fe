/*
 * Choice control that shows and edits the stored output line separator. refresh loads the settings
 * and selects the matching kind. Each selection change loads the settings again, replaces the
 * separator and saves them through the injected loader.
 */
package com.cm55.ve.cache;

import com.cm55.fx.ChoiceItems;
import com.cm55.fx.ChoiceSelector;
import com.cm55.fx.ContentPane;
import com.cm55.ve.cache.LineSeparatorSettings.LineSeparatorKind;
import com.cm55.ve.cache.LineSeparatorSettings.LineSeparatorSettingsLoader;
import com.google.inject.Inject;

import javafx.scene.layout.Region;

public class LineSeparatorPanel {

  @Inject
  private LineSeparatorSettingsLoader loader;
  
  private ChoiceSelector<LineSeparatorKind> picker = new ChoiceSelector<LineSeparatorKind>(
    new ChoiceItems<LineSeparatorKind>(
      k->k.description, k->k.separator, null, LineSeparatorSettings.kinds
    )
  ).setOnSelected(kind->onKindChanged(kind));
  private ContentPane pane = new ContentPane(picker.getNode());
  
  public void refresh() {
    LineSeparatorSettings setting = loader.load();
    picker.select(new LineSeparatorKind(setting.separator, ""));
  }
  
  private void onKindChanged(LineSeparatorKind kind) {
    // After the first successful load or save, the loader returns its cached object, so the change
    // is made on the same instance that other readers get.
    LineSeparatorSettings setting = loader.load();
    setting.separator = kind.separator;
    loader.save(setting);
  }
  
  public Region getPane() {
    return pane;
  }
  
}
