/*
 * Builds a search URL from the selected engine and the current query, then queues it with
 * BrowserController. Both setQuery and setSetting trigger search. setSetting clears resolved, so
 * the next search prepares the chosen browser again and re-reads the engine index. setting must be
 * assigned before a non-null query arrives, because resolveEngine reads it.
 */
package com.cm55.ve.search2;

import com.cm55.ve.search2.SearchSetting.SearchEngine;
import com.google.inject.Inject;

import java.net.URLEncoder;
import java.util.stream.Collectors;

import javafx.scene.Node;

/** 選択されている検索エンジンや辞書による単語検索の実行クラス。
 * 転送URLまで編集した上でURLキューに登録し、ブラウザから検索を行う。
 * 
 */
public class SearchRunner {
  
  private Node parentNode;
  private SearchSetting setting;
  
  void setParentNode(Node node) {
	  parentNode = node;
      }
  /*
   * 検索設定を変更し、検索を再実行する。
   */
  void setSetting(SearchSetting setting) {
    this.setting = setting;
    // Forces resolveEngine to prepare the browser and pick the engine again under the new setting.
    resolved = false;
    search();
  }

  /* 選択された検索エンジンの解決が済んでいたらtrue */
  private boolean resolved;
  
  /* 現在選択されている検索エンジン */
  private SearchEngine engine;
  
  /* 現在実行しようとしているクエリ */
  private String query;
  
  @Inject
  private BrowserController browserController;
    
  /* 検索実行。ブラウザの起動やURLキューへの登録が失敗していたら何もしない。
   */
  public void setQuery(String string) {
    query = string;
    search();
  }
  
  void search() {
    if (query == null) return;
    if (resolveEngine() == false) return;
    
    // ここで、検索エンジンや辞書が設定されていれば、URLをセットする。
    if (browserController.getCurrentBrowser() == null) return;
    if (engine == null) return;
    if (query == null) return;
    
    // クエリのエンコーディング
    String url = engine.url+encodeQuery(query, engine.getEncoding());

    // URLキューに登録
    browserController.addUrl(url);
  }
 
  /* queryを指定されたエンコード方式で、URLエンコーディングする。
   * 指定されていない場合はUTF-8とする。
   */
  String encodeQuery(String string, String encoding) {
    // Both null and empty fall back to UTF-8, since an empty encoding is what
    // SearchEngine.getEncoding returns when none is set.
    if (encoding == null || encoding.length() == 0) encoding = "UTF-8";
    
    // 空白文字列を通常の半角スペースに置き換え
    string = normalizeWhitespace(string);
    
    // URLエンコーディング
    try {
      return URLEncoder.encode(string, encoding);
    } catch (Exception ex) {
      // If the encoding name is not supported, the text is appended unencoded.
      return string;
    } 
  }
  
  /* 空白文字列を通常の半角スペースに置き換え。
   */
  String normalizeWhitespace(String string) {
    // Each whitespace char becomes a plain space, so "a\tb" encodes as "a+b".
    return string.chars()
        .mapToObj(c -> Character.isWhitespace((char)c) ? " " : (char)c+"")
        .collect(Collectors.joining());
  }
  
  /** 選択された検索エンジンを解決する。 */
  private boolean resolveEngine() {
    if (resolved) return true;    
    // On failure resolved stays false, so the next search tries the browser again and may warn
    // again.
    if (!browserController.selectBrowser(parentNode, setting.getBrowserSelection())) return false;
    
    int index = setting.getEngineSelection();
    // getEngineSelection returns -1 only when the engine list is empty.
    if (index < 0) {
      engine = null;
      return false;
    }
    engine = setting.engines.get(index);
    resolved = true;
    return true;
  }
  
}
