/*
 * Stand-in for the host platform: the parameter of print and printexportexcel.
 */
package kd.bos.metadata.entity.operation;

public class PrintParameter extends OperationParameter {
    private static final long serialVersionUID = 1L;
    private boolean showSelectPrintForm;
    private boolean turnoffpaging;
    private boolean removemargin;

    public boolean isShowSelectPrintForm() {
        return showSelectPrintForm;
    }

    public void setShowSelectPrintForm(Object showSelectPrintForm) {
        this.showSelectPrintForm = flag(showSelectPrintForm);
    }

    public boolean isTurnoffpaging() {
        return turnoffpaging;
    }

    public void setTurnoffpaging(Object turnoffpaging) {
        this.turnoffpaging = flag(turnoffpaging);
    }

    public boolean isRemovemargin() {
        return removemargin;
    }

    public void setRemovemargin(Object removemargin) {
        this.removemargin = flag(removemargin);
    }
}
