/*
 * Stand-in for the host platform: the parameter of statusconvert.
 */
package kd.bos.metadata.entity.operation;

public class StatusConvertParameter extends OperationParameter {
    private static final long serialVersionUID = 1L;
    private String statusFieldId;
    private String value;
    private boolean fullBillOperate;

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

    public boolean isFullBillOperate() {
        return fullBillOperate;
    }

    public void setFullBillOperate(Boolean fullBillOperate) {
        this.fullBillOperate = Boolean.TRUE.equals(fullBillOperate);
    }
}
