/*
 * Stand-in for the host platform: loads one business object of the in-memory store.
 */
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    /** The first matching object with the selected fields, or null when none matches. */
    public static DynamicObject loadSingleFromCache(String entityName, String selectFields, QFilter[] filters) {
        List<Map<String, Object>> rows = ObjectStore.find(entityName, filters, null);
        return rows.isEmpty() ? null : ObjectStore.toObject(rows.get(0), selectFields);
    }
}
