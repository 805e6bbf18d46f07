/*
 * Holds one database column for the designer's table view: lowercase code, title, SQL type name,
 * length and scale, nullability, default, a locale comment and a base-data flag. It is a plain
 * mutable bean. TableInfoProvider fills it from an information_schema row and then overrides the
 * title and comment from the matching metadata field.
 */
package kd.bos.newdevportal.table;

import kd.bos.dataentity.entity.LocaleString;

/**
 * @description 数据表的一列。长度、精度为0或更小表示没有
 */
public class DesignerColumn {

    // 数据库列名（小写）
    private String code;
    // 列标题
    private String name;
    /**
     * Type name as information_schema reports it in data_type, for example varchar or numeric, not
     * a JDBC type code.
     */
    private String type;
    private int length;
    private int scale;
    private boolean notnull;
    private String defValue;
    // 备注；基础资料列为"基础资料 <引用的业务对象编码>"
    private LocaleString comment = new LocaleString("");
    /**
     * Set to true only for columns bound to a base-data field that names a referenced entity; in
     * that case the comment carries that entity number.
     */
    private boolean base;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isNotnull() {
        return notnull;
    }

    public void setNotnull(boolean notnull) {
        this.notnull = notnull;
    }

    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public LocaleString getComment() {
        return comment;
    }

    public void setComment(LocaleString comment) {
        this.comment = comment;
    }

    public boolean isBase() {
        return base;
    }

    public void setBase(boolean base) {
        this.base = base;
    }
}
