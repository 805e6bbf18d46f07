/*
 * Stand-in for the host platform: names a designer property being edited and its value.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class PropertyEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String itemId;
    private final String metaType;
    private final String propertyName;
    private final Object value;

    public PropertyEvent(Object source, String itemId, String metaType, String propertyName, Object value) {
        super(source);
        this.itemId = itemId;
        this.metaType = metaType;
        this.propertyName = propertyName;
        this.value = value;
    }

    public String getItemId() {
        return itemId;
    }

    public String getMetaType() {
        return metaType;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getValue() {
        return value;
    }
}
