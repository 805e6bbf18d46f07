/*
 * Stand-in for the host platform: the parameter of delete.
 */
package kd.bos.metadata.entity.operation;

public class DelParameter extends OperationParameter {
    private static final long serialVersionUID = 1L;
    private String operationKey;
    private String listDelScope;
    private boolean draftValidReference;

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(Object operationKey) {
        this.operationKey = text(operationKey);
    }

    public String getListDelScope() {
        return listDelScope;
    }

    public void setListDelScope(Object listDelScope) {
        this.listDelScope = text(listDelScope);
    }

    public boolean isDraftValidReference() {
        return draftValidReference;
    }

    public void setDraftValidReference(Boolean draftValidReference) {
        this.draftValidReference = Boolean.TRUE.equals(draftValidReference);
    }
}
