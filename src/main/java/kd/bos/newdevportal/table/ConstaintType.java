/*
 * Table constraint kinds; only a primary key exists, and equal compares by identity.
 */
package kd.bos.newdevportal.table;

/**
 * @description 数据表约束类型
 */
public enum ConstaintType {
    // 主键
    Primary;

    public boolean equal(ConstaintType type) {
        return this == type;
    }
}
