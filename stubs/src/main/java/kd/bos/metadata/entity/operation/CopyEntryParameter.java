/*
 * Stand-in for the host platform: the parameter of copyentryrow and batchcopyentry.
 */
package kd.bos.metadata.entity.operation;

public class CopyEntryParameter extends EntryOpParameter {
    private static final long serialVersionUID = 1L;
    private boolean copyRelateEntity;
    private String copyEntryPos;

    public boolean isCopyRelateEntity() {
        return copyRelateEntity;
    }

    public void setIsCopyRelateEntity(Object copyRelateEntity) {
        this.copyRelateEntity = flag(copyRelateEntity);
    }

    public String getCopyEntryPos() {
        return copyEntryPos;
    }

    public void setCopyEntryPos(String copyEntryPos) {
        this.copyEntryPos = copyEntryPos;
    }
}
