/*
 * Stand-in for the host platform: a control of a page, known by its key. click() and
 * itemClick(itemKey) play a user's click on it (a button, or an item of a toolbar).
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.IFormPlugin;

public class Control {
    private String key;
    private IFormView view;
    private final List<IFormPlugin> clickListeners = new ArrayList<>();
    private final List<IFormPlugin> itemClickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(IFormPlugin listener) {
        clickListeners.add(listener);
    }

    public void addItemClickListener(IFormPlugin listener) {
        itemClickListeners.add(listener);
    }

    /** User action: calls click(EventObject) of the listeners with this control as source. */
    public void click() {
        for (IFormPlugin listener : new ArrayList<>(clickListeners)) {
            listener.click(new EventObject(this));
        }
    }

    /** User action: calls itemClick of the listeners with this control (the toolbar) as source. */
    public void itemClick(String itemKey) {
        for (IFormPlugin listener : new ArrayList<>(itemClickListeners)) {
            listener.itemClick(new ItemClickEvent(this, itemKey));
        }
    }
}
