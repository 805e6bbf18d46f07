/*
 * Stand-in for the host platform: the locks of one kind (Field, BizRule, Operation, OtherConfig,
 * FormRule) kept on a metadata object.
 */
package kd.bos.metadata.extensible;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExtElement implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    private List<Item> items = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
