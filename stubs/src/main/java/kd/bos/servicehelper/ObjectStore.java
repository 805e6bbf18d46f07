/*
 * Stand-in for the host platform: the in-memory store of business objects the data readers
 * query. Host side: put rows (plain maps, a reference is a nested map) and clear. The shared
 * select/filter/order helper of the readers lives here.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class ObjectStore {
    private static final Map<String, List<Map<String, Object>>> ROWS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private ObjectStore() {
    }

    /** Host side: adds a row of the entity; keys match case-insensitively. */
    public static synchronized void put(String entityName, Map<String, Object> row) {
        ROWS.computeIfAbsent(entityName, k -> new ArrayList<>()).add(copy(row));
    }

    /** Host side: forgets every row. */
    public static synchronized void clear() {
        ROWS.clear();
    }

    /** The rows of an entity that meet all filters, sorted by "a asc, b.c desc" (null: stored order). */
    public static synchronized List<Map<String, Object>> find(String entityName, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : ROWS.getOrDefault(entityName, List.of())) {
            boolean ok = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                ok = ok && filter.test(path(row, filter.getProperty()));
            }
            if (ok) {
                found.add(row);
            }
        }
        if (orderBy != null && !orderBy.isBlank()) {
            Comparator<Map<String, Object>> order = null;
            for (String item : orderBy.split(",")) {
                String[] parts = item.trim().split("\\s+");
                Comparator<Map<String, Object>> c = (a, b) -> compare(path(a, parts[0]), path(b, parts[0]));
                c = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? c.reversed() : c;
                order = order == null ? c : order.thenComparing(c);
            }
            found.sort(order);
        }
        return found;
    }

    /**
     * A row as a data object: with selectFields ("a, b.c, d as e") only those, named by alias or
     * path, an unset one reading ""; with null every field of the row.
     */
    public static DynamicObject toObject(Map<String, Object> row, String selectFields) {
        if (selectFields == null) {
            return toObject(row);
        }
        DynamicObject obj = new DynamicObject();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("(?i)\\s+as\\s+");
            Object value = path(row, parts[0]);
            obj.set(parts[parts.length - 1], value == null ? "" : value instanceof Map ? toObject(asMap(value)) : value);
        }
        return obj;
    }

    /** The value at a dotted path ("bizcloud.id"), or null. */
    public static Object path(Map<String, Object> row, String path) {
        Object value = row;
        for (String name : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(name) : null;
        }
        return value;
    }

    private static DynamicObject toObject(Map<String, Object> row) {
        DynamicObject obj = new DynamicObject();
        row.forEach((k, v) -> obj.set(k, v instanceof Map ? toObject(asMap(v)) : v));
        return obj;
    }

    private static Map<String, Object> copy(Map<String, Object> row) {
        Map<String, Object> copy = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        row.forEach((k, v) -> copy.put(k, v instanceof Map ? copy(asMap(v)) : v));
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
