/*
 * Dialog wrapper around a SearchPanel. The factory takes a fresh window from the Guice provider
 * and initializes it with a title, the editor to search and its adapter. Showing clears old
 * results and attaches bounds stored under the adapter's bounds class; closing saves the bounds
 * and hides the window. The dialog's ready property is exposed as the shown property, which the
 * editing and reference areas set and bind their search toggles to.
 */
package com.cm55.ve.editor2;

import com.cm55.fx.Dialog2;
import com.cm55.fx.TextEditor;
import com.cm55.ve.cache.Window2;
import com.cm55.ve.cache.WindowBoundsController;
import com.cm55.ve.style.StyleManager;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.beans.property.SimpleBooleanProperty;

public class SearchWindow extends Dialog2 {

    @Inject
    private WindowBoundsController<Window2> boundsStore;

    @Inject
    private StyleManager styleManager;

    @Inject
    private SearchPanel searchPanel;

    private Class<Window2> windowBoundsClass;

    @Singleton
    static public class SearchWindowFactory {
        @Inject
        private Provider<SearchWindow> windowProvider;

        public SearchWindow create(String title, TextEditor textEditor, SearchAdapter engine) {
            SearchWindow window = windowProvider.get();
            window.initialize(title, textEditor, engine);
            return window;
        }
    }

    private void initialize(String title, TextEditor textEditor, SearchAdapter engine) {
        // Unchecked cast of the adapter's bounds class, which is used as the key in attachStage.
        windowBoundsClass = (Class<Window2>) engine.windowBoundsClass;
        searchPanel.bind(textEditor, engine);
        searchPanel.setFocusTarget(textEditor.getTextArea());

        contentHolder.setContent(searchPanel.getRoot());
        // The editor must already be in a scene, or getScene() returns null here; the areas create
        // windows only on user action, after their panels are shown.
        stage.initOwner(textEditor.getTextArea().getScene().getWindow());
        stage.setTitle(title);
        stage.setResizable(true);
        styleManager.applyStyle(stage);
    }

    @Override
    protected void doShow() {
        // Results and the search field are reset each time the window is shown.
        searchPanel.clearResults();
        boundsStore.attachStage(stage, windowBoundsClass);
        ready.set(true);
    }


    @Override
    protected void doClose() {
        boundsStore.saveBounds();
        window.hide();
    }

    /** 検索結果をクリアする */
    public void clearSearch() {
        searchPanel.clearResults();
    }

    public SimpleBooleanProperty getShownProperty() { return ready; }


}
