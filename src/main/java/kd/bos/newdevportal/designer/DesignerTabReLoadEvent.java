package kd.bos.newdevportal.designer;

import java.util.EventObject;

/**
 * Raised by the designer when the tab is to load its data again.
 */
public class DesignerTabReLoadEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public DesignerTabReLoadEvent(Object source) {
        super(source);
    }
}
