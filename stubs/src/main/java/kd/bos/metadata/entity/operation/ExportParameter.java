/*
 * Stand-in for the host platform: the parameter of exportlist.
 */
package kd.bos.metadata.entity.operation;

public class ExportParameter extends OperationParameter {
    private static final long serialVersionUID = 1L;
    private boolean byList;

    public boolean isByList() {
        return byList;
    }

    public void setByList(Object byList) {
        this.byList = flag(byList);
    }
}
