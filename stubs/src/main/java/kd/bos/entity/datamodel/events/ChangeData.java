/*
 * Stand-in for the host platform: one changed value, with the row (or header) object holding it.
 */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeData {
    private final DynamicObject dataEntity;
    private final Object newValue;

    public ChangeData(DynamicObject dataEntity, Object newValue) {
        this.dataEntity = dataEntity;
        this.newValue = newValue;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Object getNewValue() {
        return newValue;
    }
}
