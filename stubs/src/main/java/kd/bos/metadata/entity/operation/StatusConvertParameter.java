/*
 * Stand-in for the host platform: the parameter of statusconvert: the status field, its value and
 * whether the whole bill is converted.
 */
package kd.bos.metadata.entity.operation;

public class StatusConvertParameter extends SaveParameter {
    private static final long serialVersionUID = 1L;
    private boolean fullBillOperate;

    public boolean isFullBillOperate() {
        return fullBillOperate;
    }

    public void setFullBillOperate(Boolean fullBillOperate) {
        this.fullBillOperate = Boolean.TRUE.equals(fullBillOperate);
    }
}
