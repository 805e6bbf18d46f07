/*
 * Stand-in for the host platform: the operation property editor; only its holder of a field-id
 * list (serialised as "Items") is needed.
 */
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.form.rule.FieldId;

public class OperationEditPlugin {

    public static class FieldIdListSerializer {
        private List<FieldId> items = new ArrayList<>();

        public List<FieldId> getItems() {
            return items;
        }

        public void setItems(List<FieldId> items) {
            this.items = items;
        }
    }
}
