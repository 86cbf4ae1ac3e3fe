package com.cm55.ve.license;

import com.cm55.fx.Layout;
import com.cm55.fx.TextAreaBuilder;
import com.cm55.ve.common.SettingPane;

import javafx.scene.Node;

public class LicenseSettingPane extends SettingPane {

  private TextAreaBuilder form;

  @Override
  protected String getTitle() {
    return "License Setting ... ライセンス設定";
  }

  @Override
  protected Node createContent() {
    return new Layout(null, (form =
        new TextAreaBuilder()).setWrapText(true).setEditable(true).getNode(),
        null).build();
  }

  protected void setKey(String key) { form.setText(key);}
  public String promptLicense(Node owner, String text) {
    return (String)showDialog(owner, (Object)text);
  }

  protected String getKey() { return form.getText(); }

  @Override
  protected Object getValue() {return getKey();}

  @Override
  protected void setValue(Object obj) { setKey((String)obj);}
}
