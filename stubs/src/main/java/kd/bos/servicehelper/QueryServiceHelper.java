/*
 * Stand-in for the host platform: queries business objects of the in-memory store.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        ObjectStore.find(entityName, filters, orderBy).forEach(row -> rows.add(ObjectStore.toObject(row, selectFields)));
        return rows;
    }
}
