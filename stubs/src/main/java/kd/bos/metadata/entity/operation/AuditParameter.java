/*
 * Stand-in for the host platform: the parameter of audit: the status field, its value and the
 * comment field.
 */
package kd.bos.metadata.entity.operation;

public class AuditParameter extends OperationParameter {
    private static final long serialVersionUID = 1L;
    private String statusFieldId;
    private String value;
    private String commentFieldId;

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

    public String getCommentFieldId() {
        return commentFieldId;
    }

    public void setCommentFieldId(Object commentFieldId) {
        this.commentFieldId = text(commentFieldId);
    }
}
