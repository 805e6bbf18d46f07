package kd.bos.newdevportal.designer;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

/**
 * Raised by the designer when the user leaves the tab: the tab hands its changes as set-property
 * actions {designerMetaTypeId, metaType, itemId, propertyName, value}, or cancels the switch.
 */
public class SwitchDesignerTabEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient List<Map<String, Object>> setPropActionDatas = new ArrayList<>();
    private boolean cancel;
    private String cancelMessage;

    public SwitchDesignerTabEvent(Object source) {
        super(source);
    }

    public void addSetPropActionData(List<Map<String, Object>> actionDatas) {
        setPropActionDatas.addAll(actionDatas);
    }

    public List<Map<String, Object>> getSetPropActionDatas() {
        return setPropActionDatas;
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
