/*
 * Stand-in for the host platform: the lock of one property of a locked element.
 */
package kd.bos.metadata.extensible;

import java.io.Serializable;

public class Prop implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private ExtLockTypeEnum lockType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ExtLockTypeEnum getLockType() {
        return lockType;
    }

    public void setLockType(ExtLockTypeEnum lockType) {
        this.lockType = lockType;
    }
}
