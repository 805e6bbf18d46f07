/*
 * Stand-in for the host platform: the parameter of copy.
 */
package kd.bos.metadata.entity.operation;

public class CopyParameter extends OperationParameter {
    private static final long serialVersionUID = 1L;
    private boolean copyRelateEntity;
    private boolean copyEmptyRow;

    public boolean isCopyRelateEntity() {
        return copyRelateEntity;
    }

    public void setIsCopyRelateEntity(Object copyRelateEntity) {
        this.copyRelateEntity = flag(copyRelateEntity);
    }

    public boolean isCopyEmptyRow() {
        return copyEmptyRow;
    }

    public void setCopyEmptyRow(boolean copyEmptyRow) {
        this.copyEmptyRow = copyEmptyRow;
    }
}
