/*
 * Settings page with a single wrapping, editable text area for the license string. loadSettings
 * and saveSettings move the string into and out of the area. promptLicense hands the current text
 * to process and casts the result, and LicenseChecker treats a null result as cancelled.
 */
package com.cm55.ve.license;

import com.cm55.fx.Layout;
import com.cm55.fx.TextAreaBuilder;
import com.cm55.ve.page.SettingsPageBase;

import javafx.scene.Node;

public class LicenseSettingPane extends SettingsPageBase<Object, Object> {

  private TextAreaBuilder form;

  @Override
  protected String getTitle() {
    return "License Setting ... ライセンス設定";
  }

  @Override
  protected Node createNode() {
    return new Layout(null, (form =
        new TextAreaBuilder()).setWrapText(true).setEditable(true).getControl(),
        null).getPane();
  }

  protected void setKey(String key) { form.setText(key);}
  public String promptLicense(Node owner, String text) {
    return (String)process(owner, (Object)text);
  }

  protected String getKey() { return form.getText(); }

  @Override
  protected Object saveSettings() {return getKey();}

  @Override
  protected void loadSettings(Object obj) { setKey((String)obj);}
}
