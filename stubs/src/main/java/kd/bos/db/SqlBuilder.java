/*
 * Stand-in for the host platform: builds SQL text from fragments, joined by spaces, and collects
 * the values bound to its "?" markers.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String fragment, Object... values) {
        if (sql.length() > 0 && !Character.isWhitespace(sql.charAt(sql.length() - 1))
                && !fragment.isEmpty() && !Character.isWhitespace(fragment.charAt(0))) {
            sql.append(' ');
        }
        sql.append(fragment);
        Collections.addAll(params, values);
        return this;
    }

    /** Writes " field IN (?,...)"; with no values " field IN (NULL)", which matches nothing. */
    public SqlBuilder appendIn(String field, Object[] values) {
        sql.append(' ').append(field).append(" IN (")
                .append(values.length == 0 ? "NULL" : String.join(",", Collections.nCopies(values.length, "?")))
                .append(')');
        Collections.addAll(params, values);
        return this;
    }

    String getSql() {
        return sql.toString();
    }

    Object[] getParams() {
        return params.toArray();
    }
}
