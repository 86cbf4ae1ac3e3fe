/*
 * Keeps a button whose label shows the current license state, and lets the user enter a new
 * license string through the settings dialog when the button is clicked. validate relabels the
 * button from the license manager, and onLicenseEntered stores the entered text and then calls
 * validate again.
 */
package com.cm55.ve.license;

import com.cm55.fx.ActionButton;
import com.cm55.fx.Dialogs;
import com.google.inject.Inject;

public class LicenseChecker {

  @Inject private LicenseData.LicenseManager setting;

  private ActionButton inputField = new ActionButton("")
      .setAction(button -> onLicenseEntered());

  @Inject private LicenseSettingPane manager;

  public boolean validate() {
    boolean valid = setting.isLicensed();
    if (valid) {
      inputField.setText("licensee:" + setting.getInfo().email);
    } else {
      inputField.setText("LICENSE");
    }
    return (valid);
  }

  private void onLicenseEntered() {
    String input = manager.promptLicense(inputField.getNode(), setting.getEncrypted());
    if (input == null) return;
    setting.setEncrypted(input);
    // validate both relabels the button and reports the result, so an invalid string is still
    // saved but leaves the label at LICENSE.
    if (!validate()) {
      Dialogs.showError(inputField.getNode(), "License Invalid\nライセンスが無効です。");
    }
  }

  public ActionButton getInputField() {
    return inputField;
  }

}
