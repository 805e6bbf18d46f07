/*
 * Stand-in for the host platform: the parameter of valid and invalid: the status field, its value
 * and whether links are kept.
 */
package kd.bos.metadata.entity.operation;

public class ValidParameter extends AuditParameter {
    private static final long serialVersionUID = 1L;
    private boolean keepLink;

    public boolean isKeepLink() {
        return keepLink;
    }

    public void setKeepLink(Boolean keepLink) {
        this.keepLink = Boolean.TRUE.equals(keepLink);
    }
}
