/*
 * Stand-in for the host platform: the parameter of unaudit.
 */
package kd.bos.metadata.entity.operation;

public class UnAuditParameter extends AuditParameter {
    private static final long serialVersionUID = 1L;
}
