/*
 * Checks that stored settings outlive the injector that wrote them. A license value and window
 * bounds are saved through one Launcher injector and read back through a fresh one, as after a
 * restart. Key resolution must refuse a zero version and a field whose type has no Serialized
 * annotation. Undecodable stored bytes must give a default object rather than an error.
 */
package com.cm55.ve.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cm55.subsupport.Fx;
import com.cm55.subsupport.Launcher;
import com.cm55.ve.license.LicenseData;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import org.junit.jupiter.api.Test;

import javafx.stage.Stage;

class SettingsStoreTest {

  /**
   * A Serialized subclass of Window2, passed to attachStage as the type this stage's bounds are
   * stored under.
   */
  @Serialized(version = 4242L)
  public static class Bounds extends Window2 {}

  @Singleton
  static class BoundsStore extends Serializer<Bounds> {
    BoundsStore() { super(Bounds.class); }
  }

  @Test
  void savedValueIsThereAfterRestart() {
    Fx.launcher();
    LicenseData data = new LicenseData();
    data.encrypted = "stored text";
    Launcher.createInjector().getInstance(LicenseData.LicenseDataProvider.class).save(data);
    // A second injector is built so the loaded value can only come from what save persisted, not
    // from the first provider instance.
    Injector restarted = Launcher.createInjector();
    assertEquals("stored text", restarted.getInstance(LicenseData.LicenseDataProvider.class).load().encrypted);
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Test
  void windowBoundsAreThereAfterRestart() {
    Fx.launcher();
    Fx.run(() -> {
      Stage stage = new Stage();
      stage.setScene(new javafx.scene.Scene(new javafx.scene.layout.Pane()));
      WindowBoundsController controller = Launcher.createInjector().getInstance(WindowBoundsController.class);
      controller.attachStage(stage, Bounds.class);
      stage.setX(120); stage.setY(80); stage.setWidth(400); stage.setHeight(300);
      stage.show();
      // Bounds are saved while the stage is shown. Attaching a new stage must then apply width
      // 400, height 300 and x 120 from storage.
      controller.saveBounds();
      stage.close();
      Stage again = new Stage();
      Launcher.createInjector().getInstance(WindowBoundsController.class).attachStage(again, Bounds.class);
      assertEquals(400, again.getWidth());
      assertEquals(300, again.getHeight());
      assertEquals(120, again.getX());
    });
  }

  @Serialized(version = 0L)
  static class ZeroKey {}

  static class Unannotated {}

  @Serialized(version = 77L)
  static class HoldsUnannotated {
    Unannotated inner;
  }

  @Test
  void keyResolverRefusesZeroKeyAndUnannotatedFields() {
    SerializeKeyResolver resolver = new SerializeKeyResolver();
    assertThrows(RuntimeException.class, () -> resolver.resolveKey(ZeroKey.class));
    assertThrows(RuntimeException.class, () -> resolver.resolveKey(HoldsUnannotated.class));
  }

  @Test
  void undecodableDataFallsBackToDefault() {
    Injector injector = Launcher.createInjector();
    // Bytes that are not valid JSON are written straight into the app folder under a fixed key.
    // Load must still return an object, here with an empty encrypted field.
    injector.getInstance(AppFolder.class).write(-8391027554115102003L, "{not json".getBytes());
    assertEquals("", injector.getInstance(LicenseData.LicenseDataProvider.class).load().encrypted);
  }
}
