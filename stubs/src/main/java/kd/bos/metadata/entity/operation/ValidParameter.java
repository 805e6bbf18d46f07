/*
 * Stand-in for the host platform: the parameter of valid and invalid: the status field, its value
 * and whether links are kept.
 */
package kd.bos.metadata.entity.operation;

public class ValidParameter extends OperationParameter {
    private static final long serialVersionUID = 1L;
    private String statusFieldId;
    private String value;
    private boolean keepLink;

    public String getStatusFieldId() {
        return statusFieldId;
    }

    public void setStatusFieldId(Object statusFieldId) {
        this.statusFieldId = text(statusFieldId);
    }

    public String getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = text(value);
    }

    public boolean isKeepLink() {
        return keepLink;
    }

    public void setKeepLink(Boolean keepLink) {
        this.keepLink = Boolean.TRUE.equals(keepLink);
    }
}
