/*
 * Stand-in for the host platform: the parameter of save, submit, unsubmit, enable and disable: the
 * status field, the value it gets and the operation run afterwards.
 */
package kd.bos.metadata.entity.operation;

public class SaveParameter extends OperationParameter {
    private static final long serialVersionUID = 1L;
    private String statusFieldId;
    private String value;
    private String afterOperation;

    public String getStatusFieldId() {
        return statusFieldId;
    }

    public void setStatusFieldId(String statusFieldId) {
        this.statusFieldId = statusFieldId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAfterOperation() {
        return afterOperation;
    }

    public void setAfterOperation(String afterOperation) {
        this.afterOperation = afterOperation;
    }
}
