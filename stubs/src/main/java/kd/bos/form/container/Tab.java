/*
 * Stand-in for the host platform: a tab container. select(tabKey) plays a user's tab choice.
 */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
    private final List<TabSelectListener> selectListeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        selectListeners.add(listener);
    }

    public void select(String tabKey) {
        ((FormView) getView()).userAction(() -> new ArrayList<>(selectListeners)
                .forEach(listener -> listener.tabSelected(new TabSelectEvent(this, tabKey))));
    }
}
