package kd.bos.newdevportal.designer;

import java.util.EventObject;

/**
 * Raised by the designer when the designed metadata has changed, so the tab shows it again.
 */
public class DesignerTabRefreshEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public DesignerTabRefreshEvent(Object source) {
        super(source);
    }
}
