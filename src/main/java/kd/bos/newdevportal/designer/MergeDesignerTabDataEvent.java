package kd.bos.newdevportal.designer;

import java.util.EventObject;
import java.util.Map;

/**
 * Raised by the designer before it saves: the tab writes its data into the designer's content, which
 * is keyed by designer meta type ("formmeta"), then by meta type ("entitymeta", "formmeta"). A tab
 * that cancels stops the save with its message.
 */
public class MergeDesignerTabDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient Map<String, Object> proDesignerContent;
    private boolean cancel;
    private String cancelMessage;

    public MergeDesignerTabDataEvent(Object source, Map<String, Object> proDesignerContent) {
        super(source);
        this.proDesignerContent = proDesignerContent;
    }

    public Map<String, Object> getProDesignerContent() {
        return proDesignerContent;
    }

    public void setCancel(boolean cancel, String cancelMessage) {
        this.cancel = cancel;
        this.cancelMessage = cancelMessage;
    }

    public boolean isCancel() {
        return cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }
}
