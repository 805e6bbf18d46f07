/*
 * Stand-in for the host platform: an operation under network control (mutual exclusion), by
 * operation key.
 */
package kd.bos.metadata.entity.operation;

import kd.bos.metadata.AbstractElement;

public class NetCtrlOperation extends AbstractElement {
    private static final long serialVersionUID = 1L;
    private String operationKey;

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }
}
