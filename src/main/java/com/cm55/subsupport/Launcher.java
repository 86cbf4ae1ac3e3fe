/*
 * Builds the Guice injector, checks the license, and shows a small launcher window whose buttons
 * open the tool windows. start first fills in the injector and the development flag, and every
 * tool button reads both when clicked, so addToolButton must run only after they are set. Tool
 * buttons are inserted above the settings, license and help controls, in the order they are added.
 */
package com.cm55.subsupport;

import com.cm55.fx.ActionButton;
import com.cm55.ve.cache.AppConstants;
import com.cm55.ve.cache.SettingsPage;
import com.cm55.ve.control.BaseWindow;
import com.cm55.ve.control.HelpButton;
import com.cm55.ve.cutpoint.CutEditorScreen;
import com.cm55.ve.e.cutpoints.KeyFrameTimelines;
import com.cm55.ve.editor.SubEditorView;
import com.cm55.ve.editor.list.SlotStrip;
import com.cm55.ve.editor2.TranslatorView;
import com.cm55.ve.e.cutpoints.TimelineFactoryProvider;
import com.cm55.ve.license.LicenseChecker;
import com.cm55.ve.movieconcat.ConcatenatorPane;
import com.cm55.ve.player.PlayerPane;
import com.cm55.ve.style.StyleManager;
import com.cm55.ve.subslot.SlotListFactory;
import com.cm55.ve.subtitle.ConcatPage;
import com.cm55.ve.subtitle.model.SubtitleViewFactory;
import com.cm55.ve.subtitle.view.SubtitleViewFactoryImpl;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import javafx.application.Application;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * プログラムの開始点。Guiceのインジェクタを作り、各ツールウインドウを開くランチャーを表示する。
 * "--devel" を引数に与えると開発モードで起動する。
 */
public class Launcher extends Application {

  public static final String DEVEL_FLAG = "--devel";

  private Injector injector;
  private boolean develMode;
  private VBox buttons;
  /**
   * Number of tool buttons added so far, which is also the index where the next one is inserted
   * into buttons.
   */
  private int toolCount;

  public static void main(String[] args) {
    launch(args);
  }

  /** The program's own bindings of interfaces that nothing else names an implementation for. */
  static class AppModule extends AbstractModule {
    @Override
    protected void configure() {
      bind(TimelineFactoryProvider.class).to(KeyFrameTimelines.class);
      bind(SubtitleViewFactory.class).to(SubtitleViewFactoryImpl.class);
      bind(SlotListFactory.class).to(SlotStrip.Factory.class);
    }
  }

  /**
   * Each call builds a separate injector from AppModule alone, so two injectors do not share their
   * singletons.
   */
  public static Injector createInjector() {
    return Guice.createInjector(new AppModule());
  }

  @Override
  public void start(Stage primary) {
    // Only the raw arguments are searched, so the flag counts wherever it appears among them.
    develMode = getParameters().getRaw().contains(DEVEL_FLAG);
    injector = createInjector();

    LicenseChecker licenseChecker = injector.getInstance(LicenseChecker.class);
    // Validation runs before any window content is built.
    licenseChecker.validate();

    buttons = new VBox(10);
    buttons.setPadding(new Insets(10));
    SettingsPage settingsPage = injector.getInstance(SettingsPage.class);
    settingsPage.setHostServices(getHostServices());
    // The settings page gets a null input, and its result is ignored here.
    buttons.getChildren().add(new ActionButton("Settings", b -> settingsPage.process(b.getNode(), null)).getNode());
    buttons.getChildren().add(licenseChecker.getInputField().getNode());
    buttons.getChildren().add(new HelpButton(HelpButton.ROOT_PATH).getButton());
    // This runs while only the three controls above are present; tool buttons set their own
    // maximum width when they are added.
    buttons.getChildren().forEach(n -> ((javafx.scene.control.Button) n).setMaxWidth(Double.MAX_VALUE));

    addToolButton("player", PlayerPane.class);
    addToolButton("cut", CutEditorScreen.class);
    addToolButton("concat", ConcatenatorPane.class);
    addToolButton("subtitle concat", ConcatPage.class);
    addToolButton("subtitle edit", SubEditorView.class);
    addToolButton("translator", TranslatorView.class);

    primary.setTitle(AppConstants.APP_TITLE + " " + AppVersion.VERSION);
    primary.setScene(new Scene(buttons, 300, 400));
    // Styling is applied after the scene is set on the stage.
    injector.getInstance(StyleManager.class).applyStyle(primary);
    primary.show();
  }

  /** A tool button opens a new instance of the window each time. */
  void addToolButton(String text, Class<? extends BaseWindow> windowClass) {
    ActionButton button = new ActionButton(text, b -> {
      // The injector's scope for the window class decides whether a click gets a fresh window; the
      // development flag and host services are handed over before the window is shown.
      BaseWindow window = injector.getInstance(windowClass);
      window.start(develMode, getHostServices());
      window.showModal(() -> {});
    });
    button.getNode().setMaxWidth(Double.MAX_VALUE);
    // With three children already present, the first tool goes to index 0, the second to 1, and so
    // on, keeping the tools in call order above the settings, license and help controls.
    buttons.getChildren().add(toolCount++, button.getNode());
  }
}
