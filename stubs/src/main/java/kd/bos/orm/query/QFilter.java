/*
 * Stand-in for the host platform: a condition on a (dotted) property path, with "=" or "in"
 * (value a Collection or an array).
 */
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    /** Whether a property value meets the condition; values compare by their text, so 1 matches "1". */
    public boolean test(Object actual) {
        if ("in".equalsIgnoreCase(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            return values.stream().anyMatch(v -> same(actual, v));
        }
        if ("=".equals(cp)) {
            return same(actual, value);
        }
        throw new UnsupportedOperationException("QFilter compare type " + cp);
    }

    private static boolean same(Object a, Object b) {
        return Objects.equals(a == null ? null : a.toString(), b == null ? null : b.toString());
    }
}
