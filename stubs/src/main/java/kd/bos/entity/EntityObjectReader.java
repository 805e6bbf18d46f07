/*
 * Stand-in for the host platform: reads the entity records ("bos_formmeta") of an app from the
 * in-memory store.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ObjectStore;

public final class EntityObjectReader {
    private EntityObjectReader() {
    }

    /** The records whose "bizappid" is appId and that meet the filters, with the given fields, keyed by id. */
    public static Map<Object, DynamicObject> loadEntityObjectsInApp(String appId, List<String> fields, QFilter[] filters) {
        List<QFilter> all = new ArrayList<>(Arrays.asList(filters));
        all.add(new QFilter("bizappid", "=", appId));
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        for (Map<String, Object> row : ObjectStore.find("bos_formmeta", all.toArray(new QFilter[0]), null)) {
            objects.put(row.get("id"), ObjectStore.toObject(row, String.join(",", fields)));
        }
        return objects;
    }
}
