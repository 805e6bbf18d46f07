/*
 * Stand-in for the host platform: runs SQL on H2 in memory, one database per route key, each
 * created with the platform tables of schema.sql on first use. Values are bound as parameters.
 */
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.SqlParameter;

public final class DB {
    private static final Set<String> READY = new HashSet<>();

    private DB() {
    }

    public static <T> T query(DBRoute route, SqlBuilder builder, ResultSetHandler<T> handler) {
        return run(route, builder.getSql(), builder.getParams(), handler);
    }

    public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
        return run(route, sql, params == null ? new Object[0] : params, handler);
    }

    /** Host side: runs an update, e.g. to insert sample rows; returns the row count. */
    public static int execute(DBRoute route, String sql, Object... params) {
        return run(route, sql, params, null);
    }

    private static <T> T run(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection con = connect(route.getRouteKey()); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                if (params[i] instanceof SqlParameter) {
                    SqlParameter p = (SqlParameter) params[i];
                    ps.setObject(i + 1, p.getValue(), p.getSqlType());
                } else {
                    ps.setObject(i + 1, params[i]);
                }
            }
            if (handler == null) {
                @SuppressWarnings("unchecked")
                T count = (T) Integer.valueOf(ps.executeUpdate());
                return count;
            }
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    private static Connection connect(String routeKey) throws Exception {
        Connection con = DriverManager.getConnection("jdbc:h2:mem:" + routeKey + ";DB_CLOSE_DELAY=-1");
        synchronized (READY) {
            if (READY.add(routeKey)) {
                try (InputStream in = DB.class.getResourceAsStream("/schema.sql"); Statement st = con.createStatement()) {
                    for (String ddl : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                        if (!ddl.isBlank()) {
                            st.execute(ddl);
                        }
                    }
                }
            }
        }
        return con;
    }
}
