/*
 * Singleton settings page gathering the application-wide options: the fixed app folder, temporary
 * file settings, editor font size, line separator, screen saver blocking, two stored executable
 * paths and version information. createNode builds the controls. Each time the page opens, process
 * fills the folder labels and system info before handing over to the base class. loadSettings
 * copies the stored blocking flag and font size into the controls. Every control writes its own
 * setting as soon as it changes, so saveSettings returns only a placeholder object.
 */
package com.cm55.ve.cache;

import com.cm55.fx.ActionButton;
import com.cm55.fx.BorderRow;
import com.cm55.fx.ButtonBar;
import com.cm55.fx.IntSlider;
import com.cm55.fx.Layout;
import com.cm55.fx.TextLabel;
import com.cm55.fx.TitledPane;
import com.cm55.fx.ToggleChoice;
import com.cm55.subsupport.AppVersion;
import com.cm55.ve.cache.TempPathSetting.TempPathSettingLoader;
import com.cm55.ve.cache.WorkingPathSetting.WorkingPathSettingLoader;
import com.cm55.ve.control.HelpButton;
import com.cm55.ve.media.MouseKeepAlive.BlockerManager;
import com.cm55.ve.page.SettingsPageBase;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javafx.application.HostServices;
import javafx.scene.Node;

@Singleton
public class SettingsPage extends SettingsPageBase<Object,Object>{

  @Inject
  private AppFolder appFolderSetting;
  
  @Inject
  private CacheManager cacheManager;
  
  @Inject
  private SettingsManager editorSettings;
  
  @Inject
  private WorkingPathSettingLoader workingPathLoader;
  
  @Inject
  private TempPathSettingLoader tempPathLoader;
  
  @Inject
  private LineSeparatorPanel lineSeparatorPanel;
  
  private TextLabel appFolderLabel;
  
  private TextLabel tempFolderLabel;
  
  /**
   * Index 0 means non blocking and index 1 means blocking during playback.
   */
  private ToggleChoice screenSaverToggle; 

  private IntSlider fontSizeSlider;
  
  private TextLabel versionLabel;
 
  private HostServices hostServices;
  
  public void setHostServices(HostServices hostServices) {
    this.hostServices = hostServices;
  }
  
  @Override
  protected String getTitle() { return "Application Settings"; }

  @Override
  protected Node createNode() {

    screenSaverToggle = new ToggleChoice.Builder("non blocking", "block while playback")
      .setOnSelected(v->setBlocking(v.intValue()==1));
   
    // Each slider change is saved at once through setFontSize.
    fontSizeSlider = new IntSlider(8,30,1,v->setFontSize(v.intValue()));
    // Selects the stored separator before the panel is placed on the page.
    lineSeparatorPanel.refresh();
    
    settingsPane = new ButtonBar(
      new TitledPane("App Setting Folder (Can't be changed)",
        new BorderRow(null,
          (appFolderLabel=new TextLabel("").withMinWidth(0)).getNode(),
          new ActionButton("show folder", ev->openAppFolder()).getNode()
        ).getPane()
      ),
      new TitledPane("Temporary File Settings",
        new BorderRow(null,
          (tempFolderLabel=new TextLabel("").withMinWidth(0)).getNode(),
          new ActionButton("change setting",ev->changeTempFolder()).getNode()
        ).getPane()
      ),
      new TitledPane("Font Size of Subtitles Editor Field",
        new BorderRow(null,
          null,
          fontSizeSlider.getNode()
        ).getPane()
      ),
      new TitledPane("Output Text File Line-Separator",
        lineSeparatorPanel.getPane()
      ),
      new TitledPane("Screen Saver Blocking",
        screenSaverToggle.getNode()
      ),
      new TitledPane("FFmpeg executable path",
          new PathChooser(tempPathLoader).getPane()
      ),
      new TitledPane("chromedriver executable path",
          new PathChooser(workingPathLoader).getPane()
      ),
      new TitledPane("Versions", (versionLabel=new TextLabel("")).getNode())
    );
    settingsPane.build().setPrefWidth(500);
    return new Layout(
      null,
      settingsPane.build(),
      new BorderRow(null,
        null,
        new HelpButton("/settings").getButton()
      ).getPane()
    ).getPane();
  }
  
  @Override
  public Object process(Node container, Object input) {
    prepare();
    appFolderLabel.setText(appFolderSetting.getFolder().getAbsolutePath());
    // Refreshed on every open, because the temporary file settings can change elsewhere.
    tempFolderLabel.setText(cacheManager.describe());
    showSystemInfo();
    return super.process(container, input);
  }
  
  private void openAppFolder() {
    // Builds a file URL from the absolute path; setHostServices must have been called before this
    // button is used.
    String url = "file:///" + appFolderSetting.getFolder().getAbsolutePath();
    hostServices.showDocument(url);
  }
  
  /**
   * Kept so that changeTempFolder can pass the built bar to the dialog.
   */
  ButtonBar settingsPane;
  
  @Inject
  private TempFileSettingsPage tempFileSettingsPage;
  
  @Inject
  private BlockerManager blockingSetting;
  
  private void changeTempFolder() {

    // The label is refreshed only when the dialog returns TRUE; null or FALSE leave it unchanged.
    if (tempFileSettingsPage.confirm(settingsPane.build(), null) == Boolean.TRUE) tempFolderLabel.setText(cacheManager.describe());
  }
  
  private void setBlocking(boolean value) {
    blockingSetting.setBlocking(value);
  }

 
  private void setFontSize(int value) {
    // Changes the cached settings object in place and then saves it.
    SettingsManager.EditorSettings setting = editorSettings.getSettings();
    setting.editFontSize = value;
    editorSettings.saveSettings(setting);
  }
  
  @Override
  protected void loadSettings(Object input) {
    // Maps the flag to a toggle index: true selects 1 and false selects 0.
    screenSaverToggle.select(blockingSetting.isBlocking() ? 1 : 0);
    fontSizeSlider.setValue(editorSettings.getSettings().editFontSize);
  }
  
  private void showSystemInfo() {
    StringBuilder info = new StringBuilder();
    // An unset property prints as null, for example "JavaFX Version: null".
    info.append("SubSupport: " + AppVersion.VERSION + "\n");
    info.append("Java Version: " + System.getProperty("java.version") + "\n");
    info.append("JavaFX Version: " + System.getProperty("javafx.runtime.version") + "\n");
    info.append("JVM Vender: " + System.getProperty("java.vendor") + "\n");
    info.append("OS Name: " + System.getProperty("os.name") + "\n");
    info.append("OS Architecture: " + System.getProperty("os.arch") + "\n");
    info.append("OS Version: " + System.getProperty("os.version") + "\n");
    versionLabel.setText(info.toString());
  }
  
  @Override
  protected Object saveSettings() {
    return new Object();
  }

}
