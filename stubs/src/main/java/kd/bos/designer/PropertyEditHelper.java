/*
 * Stand-in for the host platform: keeps a property event's parameters in the page cache as JSON.
 */
package kd.bos.designer;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.PropertyEvent;

public final class PropertyEditHelper {
    /** Page cache key of the cached parameters: {itemId, metaType, propertyName, value}. */
    public static final String CACHE_KEY = "propEventParam";

    private PropertyEditHelper() {
    }

    public static void cachePropEventParam(IFormView view, PropertyEvent e) {
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("itemId", e.getItemId());
        param.put("metaType", e.getMetaType());
        param.put("propertyName", e.getPropertyName());
        param.put("value", e.getValue());
        view.getPageCache().put(CACHE_KEY, SerializationUtils.toJsonString(param));
    }
}
