/*
 * Stand-in for the host platform: an operation of the root entity. Validations and operation
 * services are kept as the maps their dialogs return; permissionItem holds "ItemId".
 */
package kd.bos.metadata.entity.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.form.rule.FieldId;

public class Operation extends AbstractElement {
    private static final long serialVersionUID = 1L;
    private String operationType;
    private String confirmMsg;
    private String successMsg;
    private boolean logEnable;
    private boolean opMessageEnable;
    private boolean saveAndSubmit;
    private List<Plugin> plugins = new ArrayList<>();
    private List<Map<String, Object>> validations = new ArrayList<>();
    private List<Map<String, Object>> opBizRules = new ArrayList<>();
    private Map<String, Object> permissionItem;
    private String permissionItemId;
    private OperationParameter parameter;
    private List<FieldId> refreshFields = new ArrayList<>();

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getConfirmMsg() {
        return confirmMsg;
    }

    public void setConfirmMsg(String confirmMsg) {
        this.confirmMsg = confirmMsg;
    }

    public String getSuccessMsg() {
        return successMsg;
    }

    public void setSuccessMsg(String successMsg) {
        this.successMsg = successMsg;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public boolean isOpMessageEnable() {
        return opMessageEnable;
    }

    public void setOpMessageEnable(boolean opMessageEnable) {
        this.opMessageEnable = opMessageEnable;
    }

    public boolean isSaveAndSubmit() {
        return saveAndSubmit;
    }

    public void setSaveAndSubmit(boolean saveAndSubmit) {
        this.saveAndSubmit = saveAndSubmit;
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }

    public void setPlugins(List<Plugin> plugins) {
        this.plugins = plugins;
    }

    public List<Map<String, Object>> getValidations() {
        return validations;
    }

    public void setValidations(List<Map<String, Object>> validations) {
        this.validations = validations;
    }

    public List<Map<String, Object>> getOpBizRules() {
        return opBizRules;
    }

    public void setOpBizRules(List<Map<String, Object>> opBizRules) {
        this.opBizRules = opBizRules;
    }

    public Map<String, Object> getPermissionItem() {
        return permissionItem;
    }

    public void setPermissionItem(Map<String, Object> permissionItem) {
        this.permissionItem = permissionItem;
    }

    public String getPermissionItemId() {
        return permissionItemId;
    }

    public void setPermissionItemId(String permissionItemId) {
        this.permissionItemId = permissionItemId;
    }

    public OperationParameter getParameter() {
        return parameter;
    }

    public void setParameter(OperationParameter parameter) {
        this.parameter = parameter;
    }

    public List<FieldId> getRefreshFields() {
        return refreshFields;
    }

    public void setRefreshFields(List<FieldId> refreshFields) {
        this.refreshFields = refreshFields;
    }
}
