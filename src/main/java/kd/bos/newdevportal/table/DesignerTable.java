/*
 * Describes one database table of a business object: owning entity number, table name, title, and
 * lists of columns and constraints. The identity fields are fixed by the constructor. Callers fill
 * the lists through the live lists that the getters return.
 */
package kd.bos.newdevportal.table;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 业务对象的一张数据表：所属业务对象编码、数据库表名、标题、列和约束
 */
public class DesignerTable {

    private final String ownerEntityNum;
    // 数据库表名
    private final String code;
    // 表标题
    private final String name;
    /**
     * Column order is the order in which callers add them; TableInfoProvider adds them in the
     * table's ordinal_position order.
     */
    private final List<DesignerColumn> cols = new ArrayList<>();
    private final List<DesignerConstaint> constaints = new ArrayList<>();

    public DesignerTable(String ownerEntityNum, String code, String name) {
        this.ownerEntityNum = ownerEntityNum;
        this.code = code;
        this.name = name;
    }

    public String getOwnerEntityNum() {
        return ownerEntityNum;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<DesignerColumn> getCols() {
        return cols;
    }

    public List<DesignerConstaint> getConstaints() {
        return constaints;
    }
}
