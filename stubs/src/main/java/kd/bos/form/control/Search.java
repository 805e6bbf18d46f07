/*
 * Stand-in for the host platform: a search box. enter(text) plays a user's Enter.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private final List<SearchEnterListener> enterListeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        enterListeners.add(listener);
    }

    public void enter(String text) {
        ((FormView) getView()).userAction(() -> new ArrayList<>(enterListeners)
                .forEach(listener -> listener.search(new SearchEnterEvent(this, text))));
    }
}
