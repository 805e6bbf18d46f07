/*
 * Stand-in for the host platform: form (layout) metadata, its controls in order with the root
 * control (a FormAp) first.
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public class FormMetadata extends AbstractMetadata {
    private static final long serialVersionUID = 1L;
    private List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public void setItems(List<ControlAp<?>> items) {
        this.items = items;
    }

    public FormAp<?> getRootAp() {
        return (FormAp<?>) items.get(0);
    }

    public ControlAp<?> getItem(String id) {
        for (ControlAp<?> item : items) {
            if (item.getId() != null && item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }
}
