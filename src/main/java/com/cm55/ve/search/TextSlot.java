/*
 * Holds a time span and its lines of text, and keeps observable start, end and text properties in
 * step with them. Instances come from the factory, which readies an injected builder; lines are
 * added to it, and build hands them with the span to an injected slot. Changing lines, text or
 * span refreshes the display node if it has been created, then updates the properties. The display
 * node is made lazily on first request.
 */
package com.cm55.ve.search;

import com.cm55.ve.control.AppEnvironment;
import com.cm55.ve.util.MillisProperty;
import com.cm55.ve.util.TimeSpan;
import com.cm55.ve.util.TimeSpan2;
import com.cm55.ve.util.TimeSpanned;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;

/**
 * 文字列スロットは時刻の範囲と対応する文字列を保持する。
 */
public class TextSlot implements TimeSpanned {

  /**
   * インスタンスを生成するためのFactory
   */
  @Singleton
  public static class TextSlotFactory {

    @Inject private Provider<TextSlotBuilder> builderProvider;
    /**
     * TextSlotBuilderを準備する。
     * @return TextSlotBuilder
     */
    public TextSlotBuilder create(AppEnvironment environ, TimeSpan2 timeSpan, SubtitleViewFactory nodeCreator) {
      TextSlotBuilder builder = builderProvider.get();
      // init must run before build, since build passes on the span and factory stored here.
      builder.init(environ, timeSpan, nodeCreator);
      return builder;
    }
  }

  /**
   * TextSlotを生成するためのBuilder
   */
  public static class TextSlotBuilder {
    private AppEnvironment environment;
    private TimeSpan2 span;
    /**
     * This list object itself becomes the built slot's lines, so a builder should not be reused
     * after build.
     */
    private List<String> lines = new ArrayList<>();
    @Inject private Provider<TextSlot> provider;
    private SubtitleViewFactory nodeFactory;

    /**
     * 初期化する
     */
    private void init(AppEnvironment environ, TimeSpan2 timeSpan, SubtitleViewFactory nodeCreator) {
      this.environment = environ;
      this.span = timeSpan;
      this.nodeFactory = nodeCreator;
    }

    /**
     * 行を追加する
     * @param line 行
     */
    public void addLine(String line) {
      lines.add(line);
    }

    /**
     * 行を追加する
     * @param input 行リスト
     */
    public void addLines(List<String> input) {
      lines.addAll(input);
    }

    /**
     * 生成する
     */
    public TextSlot build() {
      // 最後の行に空行があれば削除する
      int size = lines.size();
      if (size > 0) {
        // Only one trailing empty line is removed: {"a","",""} builds as {"a",""}.
        if (lines.get(size - 1).equals("")) {
          lines.remove(size - 1);
        }
      }
      TextSlot subSlot = provider.get();
      // init fills the fields and sets the properties; the slot is not usable before it runs.
      subSlot.init(environment, span, lines, nodeFactory);
      return subSlot;
    }

  }

  @Inject private Provider<TextSlot> provider;

  /** アプリケーション環境 */
  private AppEnvironment environment;

  /** スロットの時間範囲 */
  private TimeSpan2 span;

  /** スロットの複数行の文字列 */
  private List<String> lines;

  /** 表示するノード */
  private Refresher refresher;

  /** サブファイル */
  SubFile subFile;

  private SubtitleViewFactory nodeFactory;
  private MillisProperty.MillisHolder holder;

  private void init(AppEnvironment environ, TimeSpan2 timeSpan, List<String> lines, SubtitleViewFactory nodeCreator) {
    this.environment = environ;
    this.span = timeSpan;
    this.lines = lines;
    this.nodeFactory = nodeCreator;

    // バインディングの初期化更新
    updateBindings();

  }

  /** バインディングの更新 */
  private void updateBindings() {
    startValue.set(span.getStart());
    endValue.set(span.getEndMillis());
    // The text property gets getContent, with a newline after each line, not the trimmed form.
    textProperty.set(getContent());
  }

  /** バインディング */
  private final MillisProperty.MillisHolder startValue = new MillisProperty.MillisHolder();
  public final MillisProperty startBinding = new MillisProperty(startValue);
  private final MillisProperty.MillisHolder endValue = new MillisProperty.MillisHolder();
  public final MillisProperty endBinding = new MillisProperty(endValue);
  public final SimpleStringProperty textProperty = new SimpleStringProperty();

  /**
   * Null unless package code has set subFile; file-mode search hits read its offset.
   */
  public SubFile getSubFile() {
    return subFile;
  }

  /** スロットの複数行の文字列を取得する */
  public List<String> getLines() { return lines; }

  /** 字幕行のリストを置き換える */
  public void setLines(List<String> lines) {
    this.lines = lines;
    // Only a display node that already exists is refreshed; none is created here.
    if (refresher != null) refresher.refresh();
    updateBindings();
  }

  public void setText(String text) {
    // Lines split at \n, \r or \r\n: "a\r\nb\n" gives {"a","b"}, with no empty line after the
    // final break, and "" gives an empty list.
    BufferedReader reader = new BufferedReader(new StringReader(text));
    List<String> lines = new ArrayList<>();
    while (true) {
      String line = null;
      try { line = reader.readLine(); } catch (IOException e) {}
      if (line == null) break;
      lines.add(line);
    }
    setLines(lines);
  }

  @Override
  public TimeSpan getTimeSpan() { return span; }

  /** 表示用ノードを取得する */
  public Refresher getRefresher() {
    // Created on the first call and reused afterwards.
    if (refresher == null)
      refresher = nodeFactory.createSlotView(environment, this);
    return refresher;
  }

  /** スロットの時間範囲を設定する */
  public void setSpan(TimeSpan2 newSpan) {
    span = newSpan;
    if (refresher != null) refresher.refresh();
    updateBindings();
  }


  /** このスロットに含まれる文字列を全て連結して返す。*/
  public String getContent() {
    StringBuilder s = new StringBuilder();
    for (String line: lines) {
      // {"a","b"} gives "a\nb\n"; an empty list gives "".
      s.append(line + "\n");
    }
    return s.toString();
  }

  /**
   * このスロットに含まれる文字列を全て連結して返す。最後の改行コードは除去する
   */
  public String getTrimmedContent() {
    StringBuilder s = new StringBuilder();
    for (String line: lines) {
      s.append(line + "\n");
    }
    // Only the last newline is dropped: {"a","b"} gives "a\nb", and {""} gives "\n", which trims
    // to "".
    if (s.length() == 0) return "";
    String result = s.toString();
    return result.substring(0, result.length() - 1);
  }

  /**
   * 文字列化する
   */
  @Override
  public String toString() {
    StringBuilder s = new StringBuilder();
    s.append(span.toString() + "\n");
    s.append(getContent());
    return s.toString();
  }
}
