/*
 * Stand-in for the host platform: the parameter of push and pushandsave: the target bill and the
 * conversion rule ("@all" for all).
 */
package kd.bos.metadata.entity.operation;

public class PushAndSaveParameter extends OperationParameter {
    private static final long serialVersionUID = 1L;
    private String targetBill;
    private String ruleId;

    public String getTargetBill() {
        return targetBill;
    }

    public void setTargetBill(String targetBill) {
        this.targetBill = targetBill;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }
}
