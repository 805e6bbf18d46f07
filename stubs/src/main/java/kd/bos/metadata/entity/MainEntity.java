/*
 * Stand-in for the host platform: the root entity of entity metadata, holding the operations and
 * the network-control list (null when never set).
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.operation.NetCtrlOperation;
import kd.bos.metadata.entity.operation.Operation;

public abstract class MainEntity extends Entity<Object> {
    private static final long serialVersionUID = 1L;
    private String pkId;
    private List<Operation> operations = new ArrayList<>();
    private List<NetCtrlOperation> networkControl;

    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    public List<Operation> getOperations() {
        return operations;
    }

    public void setOperations(List<Operation> operations) {
        this.operations = operations;
    }

    public List<NetCtrlOperation> getNetworkControl() {
        return networkControl;
    }

    public void setNetworkControl(List<NetCtrlOperation> networkControl) {
        this.networkControl = networkControl;
    }
}
