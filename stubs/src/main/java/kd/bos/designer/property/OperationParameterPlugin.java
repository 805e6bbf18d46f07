/*
 * Stand-in for the host platform: the plugin of the operations' parameter pages (forms/ide_*para.json).
 * A page shows the Parameter it is opened with (custom param "Parameter": the operation's parameter
 * as a map of its properties) in the fields that are read back on save; a new operation's page opens
 * empty.
 */
package kd.bos.designer.property;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.plugin.AbstractFormPlugin;

public class OperationParameterPlugin extends AbstractFormPlugin {
    /** Per page: its field -> the Parameter property the field shows. */
    private static final Map<String, Map<String, String>> FIELDS = Map.ofEntries(
            Map.entry("ide_savepara", Map.of("OperateStatusField", "StatusFieldId", "AfterOperation", "AfterOperation")),
            Map.entry("ide_submitpara", Map.of("OperateStatusField", "StatusFieldId", "OperateStatus", "Value",
                    "AfterOperation", "AfterOperation")),
            Map.entry("ide_enablepara", Map.of("statuscouvertfield", "StatusFieldId", "statuscovertname", "Value")),
            Map.entry("ide_auditpara", Map.of("AuditStatusField", "StatusFieldId", "AuditStatus", "Value",
                    "AuditCommentField", "CommentFieldId")),
            Map.entry("ide_unauditpara", Map.of("UnAuditStatusField", "StatusFieldId", "UnAuditStatus", "Value",
                    "UnAuditCommentFiel", "CommentFieldId")),
            Map.entry("ide_copypara", Map.of("IsCopyRelateEntity", "CopyRelateEntity", "CopyEmptyRow", "CopyEmptyRow")),
            Map.entry("ide_deletepara", Map.of("AfterDelCtrlField", "OperationKey", "ListDelScope", "ListDelScope",
                    "draftvalidreference", "DraftValidReference")),
            Map.entry("ide_statusconvertpara", Map.of("StatusFieldId", "StatusFieldId", "Status", "Value",
                    "IsFullBillOperate", "FullBillOperate")),
            Map.entry("ide_entryoppara", Map.of("OperateParam", "EntryId", "AfterDelRowFocus", "AfterDelRowFocus")),
            Map.entry("ide_copyentrypara", Map.of("OperateParam", "EntryId", "IsCopyRelateEntity", "CopyRelateEntity",
                    "CopyEntryPos", "CopyEntryPos")),
            Map.entry("ide_flowchartpara", Map.of("entitykey", "EntityName", "idfield", "BillIdField")),
            Map.entry("ide_openformpara", Map.of("modeltype", "ModelType", "showtype", "ShowType", "targetkey", "TargetKey")),
            Map.entry("ide_calllistpara", Map.of("showtype", "ShowType")),
            Map.entry("ide_importpara", Map.of("plugins", "Plugins")),
            Map.entry("ide_exportpara", Map.of("byList", "ByList")),
            Map.entry("ide_validpara", Map.of("statusconvertfield", "StatusFieldId", "statusconvertname", "Value",
                    "keeplink", "KeepLink")),
            Map.entry("ide_printpara", Map.of("showSelectPrintForm", "ShowSelectPrintForm", "turnoffpaging", "Turnoffpaging",
                    "removemargin", "Removemargin")),
            Map.entry("ide_pushpara", Map.of("target", "TargetBill", "rule", "RuleId")));

    @SuppressWarnings("unchecked")
    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> parameter = (Map<String, Object>) getView().getFormShowParameter().getCustomParam("Parameter");
        if (parameter == null) {
            return;
        }
        IDataModel model = getModel();
        model.beginInit();
        FIELDS.getOrDefault(getView().getFormShowParameter().getFormId(), Map.of())
                .forEach((field, property) -> model.setValue(field, parameter.get(property)));
        // The form picker holds the chosen form as a data object.
        if (StringUtils.isNotBlank(parameter.get("Form"))) {
            DynamicObject form = new DynamicObject();
            form.set("id", parameter.get("Form"));
            model.setValue("form", form);
        }
        List<Map<String, Object>> files = (List<Map<String, Object>>) parameter.get("PreInsFiles");
        if (files != null) {
            for (Map<String, Object> file : files) {
                DynamicObject row = model.getEntryEntity("entryentity").get(model.createNewEntryRow("entryentity"));
                row.set("preinsfile", file.get("PreInsFile"));
                row.set("enabled", file.get("Enabled"));
            }
        }
        if (parameter.get("JsCode") != null) {
            this.<CodeEdit>getControl("codeeditap").setText((String) parameter.get("JsCode"));
        }
        model.endInit();
    }
}
