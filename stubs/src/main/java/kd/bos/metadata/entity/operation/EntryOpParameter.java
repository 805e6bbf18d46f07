/*
 * Stand-in for the host platform: the parameter of an entry operation: the entry it acts on.
 */
package kd.bos.metadata.entity.operation;

public class EntryOpParameter extends OperationParameter {
    private static final long serialVersionUID = 1L;
    private String entryId;
    private String afterDelRowFocus;

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(Object entryId) {
        this.entryId = text(entryId);
    }

    public String getAfterDelRowFocus() {
        return afterDelRowFocus;
    }

    public void setAfterDelRowFocus(String afterDelRowFocus) {
        this.afterDelRowFocus = afterDelRowFocus;
    }
}
