/*
 * Stand-in for the host platform: loads business objects of the in-memory store by id.
 */
package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ObjectStore;

public final class BusinessDataReader {
    private BusinessDataReader() {
    }

    /** The objects of the type's entity with those ids, with all their fields, keyed by id. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] ids, IDataEntityType type) {
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        for (Map<String, Object> row : ObjectStore.find(type.getName(), new QFilter[]{new QFilter("id", "in", ids)}, null)) {
            objects.put(row.get("id"), ObjectStore.toObject(row, null));
        }
        return objects;
    }
}
