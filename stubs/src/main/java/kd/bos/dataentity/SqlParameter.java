/*
 * Stand-in for the host platform: a SQL parameter with its JDBC type (java.sql.Types) and value. It
 * is bound by its position, so the name it is made with is not kept.
 */
package kd.bos.dataentity;

public class SqlParameter {
    private final int sqlType;
    private final Object value;

    public SqlParameter(String name, int sqlType, Object value) {
        this.sqlType = sqlType;
        this.value = value;
    }

    public int getSqlType() {
        return sqlType;
    }

    public Object getValue() {
        return value;
    }
}
