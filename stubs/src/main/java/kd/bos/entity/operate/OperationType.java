/*
 * Stand-in for the host platform: an operation type of the table optypes.json: its parameter
 * page (blank when it has none), whether it acts on data, and the common locks it gives
 * properties of its operations (e.g. repetition, parameter).
 */
package kd.bos.entity.operate;

import java.util.Map;

public class OperationType {
    private String id;
    private String settingFormId;
    private boolean entityOperation;
    private Map<String, String> commonLocks;

    public String getId() {
        return id;
    }

    public String getSettingFormId() {
        return settingFormId;
    }

    public boolean isEntityOperation() {
        return entityOperation;
    }

    public Map<String, String> getCommonLocks() {
        return commonLocks;
    }
}
