/*
 * Pairs a constraint kind with the ordered names of its columns. Both are fixed at construction,
 * and the list is kept as the reference passed in.
 */
package kd.bos.newdevportal.table;

import java.util.List;

/**
 * @description 数据表约束，如主键及其所含的列
 */
public class DesignerConstaint {

    private final ConstaintType constaintType;
    // 约束所含列的列名（小写）
    private final List<String> refCols;

    public DesignerConstaint(ConstaintType constaintType, List<String> refCols) {
        this.constaintType = constaintType;
        this.refCols = refCols;
    }

    public ConstaintType getConstaintType() {
        return constaintType;
    }

    public List<String> getRefCols() {
        return refCols;
    }
}
