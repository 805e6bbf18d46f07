/*
 * JUnit 5 tests that drive the business-operations designer tab through FormView the way a user
 * would: opening it, clicking grid rows and toolbar items, answering child dialogs, checking tree
 * nodes and saving. They then check the model values, notifications, enabled states and the map
 * produced when the designer merges the tab. Before each test seed() sets up data whose sample
 * order has save, submit and audit operations. Some tests first change and save that metadata, or
 * save it as an extension, before opening the tab.
 */
package kd.bos.newdevportal.entity.designer.operation;

import static kd.bos.newdevportal.example.DevPortalExample.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.ImportParameter;
import kd.bos.metadata.entity.operation.ImportPreInsFile;
import kd.bos.metadata.entity.operation.JsParameter;
import kd.bos.metadata.entity.operation.OpenFormParameter;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.entity.operation.OperationParameter;
import kd.bos.metadata.entity.operation.PushAndSaveParameter;
import kd.bos.metadata.entity.operation.SaveParameter;
import kd.bos.metadata.extensible.ExtLockTypeEnum;
import kd.bos.newdevportal.designer.DesignerTabRefreshEvent;
import kd.bos.newdevportal.designer.MergeDesignerTabDataEvent;
import kd.bos.newdevportal.designer.SwitchDesignerTabEvent;

/**
 * Needed for the casts of merged content to generic maps and lists.
 */
@SuppressWarnings("unchecked")
class BusinessOperationsEditPluginTest {
    /**
     * Key of the toolbar whose new and delete items the tests click.
     */
    private static final String BAR = "advcontoolbarap";

    /**
     * Tests that change metadata do so after this seeding and save before opening the tab, so the
     * tab reads the changed version.
     */
    @BeforeEach
    void setUp() {
        seed();
    }

    /** A devType "2" extension "ext01" of the sample order with the given locks. */
    private static FormView openExtension(EntityMetadata m) {
        // Overwrites the id of the object passed in, so afterward m describes ext01 and no longer
        // the base order.
        m.setId("ext01");
        m.setDevType("2");
        m.setParentId(ENTITY_ID);
        MetadataDao.save(m);
        return openTab(OPERATIONS_FORM, "ext01");
    }

    private static EntityMetadata order() {
        return (EntityMetadata) MetadataDao.readMeta(ENTITY_ID, MetaCategory.Entity);
    }

    private static EntryGrid grid(FormView v, String key) {
        return v.getControl(key);
    }

    /**
     * Values of one field across every row of an entry, in row order, so whole columns can be
     * compared at once.
     */
    private static List<Object> col(FormView v, String entry, String field) {
        return v.getModel().getEntryEntity(entry).stream().map(r -> r.get(field)).collect(Collectors.toList());
    }

    /**
     * Joins type, code and name with spaces; for the first operation this gives "save save Save".
     */
    private static String shown(FormView v) {
        return v.getModel().getValue("FType") + " " + v.getModel().getValue("FCode") + " " + v.getModel().getValue("FName");
    }

    /**
     * Precondition: at least one child view, or get(-1) throws.
     */
    private static FormView last(FormView v) {
        List<FormView> c = v.getChildViews();
        return c.get(c.size() - 1);
    }

    private static String lastForm(FormView v) {
        return last(v).getFormShowParameter().getFormId();
    }

    /**
     * Latest notification as "kind: message", for example "tip: ..." or "error: ...".
     */
    private static String note(FormView v) {
        List<FormView.Notification> n = v.getNotifications();
        return n.get(n.size() - 1).toString();
    }

    /**
     * Imitates a user confirming the newest dialog: its data goes back to the tab, then the dialog
     * closes.
     */
    private static void answer(FormView v, Object data) {
        FormView dialog = last(v);
        dialog.returnDataToParent(data);
        dialog.close();
    }

    /**
     * Uses the type picker from the toolbar. The name is the upper-cased code, so code del gets
     * the name DEL.
     */
    private static void add(FormView v, String type, String code) {
        v.itemClick(BAR, "new");
        answer(v, Map.of("FType", type, "FCode", code, "FName", code.toUpperCase()));
    }

    /** The root entity's map after the designer merged the tab. */
    private static Map<String, Object> merged(FormView v) {
        // Each call merges into a fresh designerContent() map, so the result reflects the tab's
        // current state and not an earlier merge.
        Map<String, Object> content = designerContent();
        pluginOf(v).handleDesignerEvent(new MergeDesignerTabDataEvent(v, content));
        return ((List<Map<String, Object>>) meta(content, "entitymeta").get("Items")).get(0);
    }

    /**
     * Index i follows the grid's row order.
     */
    private static Map<String, Object> mergedOp(FormView v, int i) {
        return ((List<Map<String, Object>>) merged(v).get("Operations")).get(i);
    }

    // ---- what a user does on the tab ----

    @Test
    void openListsOperationsAndShowsTheFirst() {
        FormView v = openTab(OPERATIONS_FORM);
        // Opening focuses row 0, so the editor shows save, its refresh fields, tree checks that
        // mirror those rows, and the save parameter page as a child.
        assertEquals(List.of("save", "submit", "audit"), col(v, "entryentity", "optype"));
        assertEquals(List.of("save", "submit", "audit"), col(v, "entryentity", "opcode"));
        assertEquals(List.of("Save", "Submit", "Audit"), col(v, "entryentity", "opname"));
        // Network control is on only for save.
        assertEquals(List.of(true, false, false), col(v, "entryentity", "network"));
        assertEquals("save save Save", shown(v));
        assertEquals("Modify", v.getModel().getValue("fpermissiondes"));
        assertEquals(List.of("f_amount", "f_qty"), col(v, "refreshfields", "fieldname"));
        assertEquals(List.of("Amount", "Quantity"), col(v, "refreshfields", "displayname"));
        assertEquals(List.of("f_amount", "f_qty"), v.<TreeView>getControl("FieldTree").getTreeState().getCheckedNodeIds());
        // The parameter page's form id follows the operation type: save opens ide_savepara and
        // audit opens ide_auditpara.
        assertEquals("ide_savepara", lastForm(v));
    }

    @Test
    void clickRowShowsItsOperationWithItsLocks() {
        FormView v = openTab(OPERATIONS_FORM);
        grid(v, "entryentity").clickRow(2);
        assertEquals("audit audit Audit", shown(v));
        assertEquals("", v.getModel().getValue("fpermissiondes"));
        assertEquals("[]", v.getModel().getValue("FServicePlugin"));
        assertEquals(false, v.getModel().getValue("FLogEnable"));
        assertEquals(List.of(), col(v, "refreshfields", "fieldname"));
        assertEquals(List.of(), v.<TreeView>getControl("FieldTree").getTreeState().getCheckedNodeIds());
        assertEquals("ide_auditpara", lastForm(v));
        // Only one child remains, so switching rows replaces the parameter page instead of adding
        // another one.
        assertEquals(1, v.getChildViews().size());
        assertFalse(v.isEnabled("fpermissiondes"));
        // The opIsIsv cache flag follows the focused row: false for audit and true for save,
        // matching whether the permission field is enabled.
        assertEquals("false", v.getPageCache().get("opIsIsv"));
        grid(v, "entryentity").clickRow(0);
        assertTrue(v.isEnabled("fpermissiondes"));
        assertEquals("true", v.getPageCache().get("opIsIsv"));
    }

    @Test
    void addOperation() {
        FormView v = openTab(OPERATIONS_FORM);
        v.itemClick(BAR, "new");
        // New first asks for type, code and name. The answer fills the editor and opens the
        // parameter page for that type.
        assertEquals("ide_operationtypeselect", lastForm(v));
        answer(v, Map.of("FType", "delete", "FCode", "del", "FName", "Delete"));
        assertEquals("delete del Delete", shown(v));
        assertEquals("ide_deletepara", lastForm(v));
        v.click("btnok");
        // Saving appends a row and reports success for the named operation. The merged entry is
        // stamped with isv demo and receives an id.
        assertEquals("success: 操作：“Delete”保存成功。", note(v));
        assertEquals(List.of("save", "submit", "audit", "del"), col(v, "entryentity", "opcode"));
        Map<String, Object> op = mergedOp(v, 3);
        assertEquals("delete", op.get("OperationType"));
        assertEquals("Delete", op.get("Name"));
        assertEquals("demo", op.get("IsvFlag"));
        assertNotNull(op.get("Id"));
    }

    @Test
    void editAndSaveShownOperationWithItsParameter() {
        FormView v = openTab(OPERATIONS_FORM);
        // Edits on the child parameter page and on the main fields are both saved into the focused
        // operation, which keeps its id op_save.
        last(v).getModel().setValue("AfterOperation", "submit");
        v.getModel().setValue("FName", "Save all");
        v.click("btnok");
        assertEquals(List.of("Save all", "Submit", "Audit"), col(v, "entryentity", "opname"));
        Map<String, Object> op = mergedOp(v, 0);
        assertEquals("op_save", op.get("Id"));
        assertEquals("Save all", op.get("Name"));
        Map<String, Object> para = (Map<String, Object>) op.get("Parameter");
        assertEquals("SaveParameter", para.get("_Type_"));
        assertEquals("submit", para.get("AfterOperation"));
    }

    @Test
    void deleteRemovesFocusedAndShowsTheOneAbove() {
        FormView v = openTab(OPERATIONS_FORM);
        grid(v, "entryentity").clickRow(2);
        // Deleting focused row 2 moves focus to the row above. The merge then holds two
        // operations.
        v.itemClick(BAR, "delete");
        assertEquals(List.of("save", "submit"), col(v, "entryentity", "opcode"));
        assertEquals("submit submit Submit", shown(v));
        assertEquals(2, ((List<?>) merged(v).get("Operations")).size());
    }

    @Test
    void pickersOpenTheirDialogAndTakeTheReturn() {
        FormView v = openTab(OPERATIONS_FORM);
        grid(v, "entryentity").clickRow(1);
        // Each picker field opens its own dialog. Returned validation descriptions are shown
        // joined with ", ", and permission and plugins come back wrapped under "value".
        v.click("fvalidruledes");
        assertEquals("ide_validrules", lastForm(v));
        answer(v, List.of(Map.of("Description", "Amount set"), Map.of("Description", "Qty set")));
        assertEquals("Amount set, Qty set", v.getModel().getValue("fvalidruledes"));
        v.click("fservicedesc");
        assertEquals("ide_opbizrulelist", lastForm(v));
        answer(v, List.of(Map.of("Name", "Write back")));
        assertEquals("Write back", v.getModel().getValue("fservicedesc"));
        v.click("FServicePlugin");
        assertEquals("ide_plugins", lastForm(v));
        answer(v, Map.of("value", List.of(Map.of("ClassName", "kd.demo.P"))));
        v.click("fpermissiondes");
        assertEquals("ide_permitemsselect", lastForm(v));
        answer(v, Map.of("value", Map.of("ItemId", "perm_modify")));
        assertEquals("Modify", v.getModel().getValue("fpermissiondes"));
        v.click("btnok");
        Map<String, Object> op = mergedOp(v, 1);
        assertEquals("Qty set", ((List<Map<String, Object>>) op.get("Validations")).get(1).get("Description"));
        assertEquals("Write back", ((List<Map<String, Object>>) op.get("OpBizRules")).get(0).get("Name"));
        assertEquals("kd.demo.P", ((List<Map<String, Object>>) op.get("Plugins")).get(0).get("ClassName"));
        assertEquals(Map.of("ItemId", "perm_modify"), op.get("PermissionItem"));
        // Clearing the permission text and saving leaves an empty PermissionItem map and no
        // PermissionItemId.
        v.getModel().setValue("fpermissiondes", "");
        v.click("btnok");
        op = mergedOp(v, 1);
        assertEquals(Map.of(), op.get("PermissionItem"));
        assertNull(op.get("PermissionItemId"));
    }

    @Test
    void refreshFieldsFollowTreeChecksAndRemove() {
        FormView v = openTab(OPERATIONS_FORM);
        TreeView tree = v.getControl("FieldTree");
        // Checking a node appends a refresh row with the field's display name. Unchecking removes
        // the row, and removing a selected grid row also unchecks its node.
        tree.checkNode("f_billno", true);
        assertEquals(List.of("f_amount", "f_qty", "f_billno"), col(v, "refreshfields", "fieldname"));
        assertEquals("Bill No.", col(v, "refreshfields", "displayname").get(2));
        tree.checkNode("f_amount", false);
        assertEquals(List.of("f_qty", "f_billno"), col(v, "refreshfields", "fieldname"));
        grid(v, "refreshfields").selectRows(0);
        v.click("btnremove");
        assertEquals(List.of("f_billno"), col(v, "refreshfields", "fieldname"));
        assertEquals(List.of("f_billno"), tree.getTreeState().getCheckedNodeIds());
        v.click("btnok");
        // The merged RefreshFields keep only the remaining checked field.
        List<Map<String, Object>> fields = (List<Map<String, Object>>) mergedOp(v, 0).get("RefreshFields");
        assertEquals(List.of("f_billno"), fields.stream().map(f -> f.get("Id")).collect(Collectors.toList()));
    }

    @Test
    void mergeSwitchAndRefresh() {
        FormView v = openTab(OPERATIONS_FORM);
        // Turning on network for row 1 adds submit after save, in row order.
        v.getModel().setValue("network", true, 1);
        Map<String, Object> root = merged(v);
        List<Map<String, Object>> net = (List<Map<String, Object>>) root.get("NetworkControl");
        assertEquals(List.of("save", "submit"), net.stream().map(n -> n.get("OperationKey")).collect(Collectors.toList()));
        assertEquals(3, ((List<?>) root.get("Operations")).size());
        // A tab switch yields two property actions: NetworkControl with the merged list, and
        // Operations aimed at the root entity's id.
        SwitchDesignerTabEvent sw = new SwitchDesignerTabEvent(v);
        pluginOf(v).handleDesignerEvent(sw);
        List<Map<String, Object>> acts = sw.getSetPropActionDatas();
        assertEquals(List.of("NetworkControl", "Operations"), acts.stream().map(a -> a.get("propertyName")).collect(Collectors.toList()));
        assertEquals(net, acts.get(0).get("value"));
        assertEquals(ENTITY_ID, acts.get(1).get("itemId"));
        grid(v, "entryentity").clickRow(2);
        v.getModel().setValue("FName", "typo");
        // A refresh drops the unsaved name edit and shows audit as saved.
        pluginOf(v).handleDesignerEvent(new DesignerTabRefreshEvent(v));
        assertEquals("audit audit Audit", shown(v));
    }

    // ---- rules ----

    @Test
    void saveRefusals() {
        EntityMetadata m = order();
        // This lock on save's repetition property is what refuses a second operation of type save;
        // audit has no such lock.
        m.getExtElements().add(lock("Operation", "op_save", "repetition", ExtLockTypeEnum.lock));
        MetadataDao.save(m);
        FormView v = openTab(OPERATIONS_FORM);
        // With no type, saving asks the user to add an operation first.
        v.getModel().setValue("FType", "");
        v.click("btnok");
        assertEquals("tip: 请先新增操作。", note(v));
        // The code save is already taken, so saving is refused with a tip even though the type
        // differs.
        add(v, "delete", "save");
        v.click("btnok");
        assertEquals("tip: 操作编码已存在，请修改。", note(v));
        add(v, "save", "save2");
        v.click("btnok");
        assertEquals("error: “save”操作类型已存在，不允许重复新增。", note(v));
        // The refusals add no rows; only the audit2 save that follows appends one.
        assertEquals(3, v.getModel().getEntryRowCount("entryentity"));
        add(v, "audit", "audit2");
        v.click("btnok");
        assertEquals(List.of("save", "submit", "audit", "audit2"), col(v, "entryentity", "opcode"));
    }

    @Test
    void pushAndSaveNeedsTargetAndRuleFromItsPage() {
        FormView v = openTab(OPERATIONS_FORM);
        add(v, "pushandsave", "pas");
        FormView para = last(v);
        assertEquals("ide_pushpara", lastForm(v));
        // A rule without a target bill is refused and nothing is added. With rule @all the save
        // succeeds although no target was set.
        para.getModel().setValue("rule", "rule01");
        v.click("btnok");
        assertEquals("error: 请选择下推目标单和转换规则。", note(v));
        assertEquals(3, v.getModel().getEntryRowCount("entryentity"));
        para.getModel().setValue("rule", "@all");
        v.click("btnok");
        Map<String, Object> p = (Map<String, Object>) mergedOp(v, 3).get("Parameter");
        assertEquals("PushAndSaveParameter", p.get("_Type_"));
        assertEquals("@all", p.get("RuleId"));
    }

    @Test
    void editAndSaveKeepsEachParameter() {
        EntityMetadata m = order();
        List<Operation> ops = m.getRootEntity().getOperations();
        SaveParameter submit = new SaveParameter();
        submit.setStatusFieldId("f_status");
        submit.setValue("B");
        ops.get(1).setParameter(submit);
        OpenFormParameter form = new OpenFormParameter();
        form.setForm("demo_customer");
        form.setShowType("modal");
        ImportParameter importData = new ImportParameter();
        importData.setPreInsFiles(List.of(new ImportPreInsFile("orders.xlsx", true)));
        JsParameter script = new JsParameter();
        script.setJsCode("model.x = 1;");
        PushAndSaveParameter push = new PushAndSaveParameter();
        push.setTargetBill("demo_invoice");
        push.setRuleId("rule01");
        // This array runs parallel to types, so parameters[i] is attached to the operation of
        // types[i].
        OperationParameter[] parameters = {form, importData, script, push};
        String[] types = {"openform", "importdata", "runscript", "push"};
        for (int i = 0; i < types.length; i++) {
            Operation op = element(new Operation(), "op_" + types[i], types[i], types[i], "", 0);
            op.setOperationType(types[i]);
            op.setParameter(parameters[i]);
            ops.add(op);
        }
        MetadataDao.save(m);
        FormView v = openTab(OPERATIONS_FORM);
        List<Object> before = ((List<Map<String, Object>>) merged(v).get("Operations")).stream()
                .map(op -> op.get("Parameter")).collect(Collectors.toList());
        // Rows 1 and 3 to 6 are the operations given parameters above. Renaming and saving each
        // one must leave its merged Parameter equal to the snapshot taken before any edit.
        for (int row : new int[] {1, 3, 4, 5, 6}) {
            grid(v, "entryentity").clickRow(row);
            v.getModel().setValue("FName", "renamed");
            v.click("btnok");
            assertEquals(before.get(row), mergedOp(v, row).get("Parameter"));
        }
        assertEquals("model.x = 1;", ((Map<String, Object>) mergedOp(v, 5).get("Parameter")).get("JsCode"));
    }

    @Test
    void extensionLocksOtherIsvOperation() {
        EntityMetadata m = order();
        m.setEnableGlobalExtLimits(true);
        // The lock on the root's Operations disables new, delete and save. The locks on op_audit's
        // properties restrict only the audit row.
        m.getExtElements().add(lock("Field", ENTITY_ID, "Operations", ExtLockTypeEnum.lock));
        for (String prop : new String[] {"network", "operationprompt", "refreshfieldsafterop", "parameter"}) {
            m.getExtElements().add(lock("Operation", "op_audit", prop, ExtLockTypeEnum.lock));
        }
        FormView v = openExtension(m);
        for (String key : new String[] {"new", "delete", "btnok"}) {
            assertFalse(v.isEnabled(key), key);
        }
        // Network is locked on row 2 (audit) and editable on row 1 (submit).
        assertFalse(v.isEnabled("network", 2));
        assertTrue(v.isEnabled("network", 1));
        assertTrue(v.isEnabled("fpermissiondes"));
        grid(v, "entryentity").clickRow(2);
        assertFalse(v.isEnabled("fpermissiondes"));
        assertFalse(v.isEnabled("fconfirmmsg"));
        assertFalse(v.isEnabled("btnremove"));
        assertFalse(v.isEnabled("fcode"));
        // When locked, the field tree allows no multi-check and the parameter page opens read-only
        // in VIEW status.
        assertFalse(v.<TreeView>getControl("FieldTree").isMulti());
        assertEquals(OperationStatus.VIEW, last(v).getFormShowParameter().getStatus());
        grid(v, "entryentity").clickRow(1);
        assertTrue(v.isEnabled("fpermissiondes"));
        assertTrue(v.isEnabled("fcode"));
    }

    @Test
    void refreshFieldRules() {
        EntityMetadata m = order();
        // The first refresh field belongs to isv partner, and the speciallock on save's refresh
        // fields protects that row from removal in the extension.
        m.getRootEntity().getOperations().get(0).getRefreshFields().get(0).setIsv("partner");
        m.getExtElements().add(lock("Operation", "op_save", "refreshfieldsafterop", ExtLockTypeEnum.speciallock));
        FormView v = openExtension(m);
        v.click("btnremove");
        // Removing with no row selected only shows a tip to select rows.
        assertEquals("tip: 请选择移除的行。", note(v));
        grid(v, "refreshfields").clickRow(0);
        assertFalse(v.isEnabled("btnremove"));
        grid(v, "refreshfields").clickRow(1);
        assertTrue(v.isEnabled("btnremove"));
        TreeView tree = v.getControl("FieldTree");
        // Checking and then unchecking node e_items leaves the refresh rows unchanged both times.
        tree.checkNode("e_items", true);
        assertEquals(List.of("f_amount", "f_qty"), col(v, "refreshfields", "fieldname"));
        tree.checkNode("e_items", false);
        assertEquals(List.of("f_amount", "f_qty"), col(v, "refreshfields", "fieldname"));
    }

    @Test
    void deleteRules() {
        FormView v = openTab(OPERATIONS_FORM);
        add(v, "delete", "del");
        // The added operation is unsaved and focus is still on save, so the delete removes save
        // from the grid.
        v.itemClick(BAR, "delete");
        assertEquals(List.of("submit", "audit"), col(v, "entryentity", "opcode"));
        assertEquals("submit submit Submit", shown(v));
        // the pending new operation went with the delete: the save edits the shown one
        v.click("btnok");
        assertEquals(List.of("submit", "audit"), col(v, "entryentity", "opcode"));
        // With nothing selected, delete only shows a tip to choose data, and both rows stay.
        grid(v, "entryentity").selectRows();
        v.itemClick(BAR, "delete");
        assertEquals("tip: 请选择要执行的数据。", note(v));
        assertEquals(2, v.getModel().getEntryRowCount("entryentity"));
        grid(v, "entryentity").clickRow(0);
        v.itemClick(BAR, "delete");
        // Deleting the last rows clears the editor, closes the parameter page and hides the
        // refresh-fields tab.
        v.itemClick(BAR, "delete");
        assertEquals(0, v.getModel().getEntryRowCount("entryentity"));
        assertNull(v.getModel().getValue("FType"));
        assertTrue(v.getChildViews().isEmpty());
        assertFalse(v.isVisible("tabrefreshfields"));
    }

    @Test
    void refreshAfterEditKeepsTheEditedRow() {
        FormView v = openTab(OPERATIONS_FORM);
        grid(v, "entryentity").clickRow(1);
        v.getModel().setValue("FName", "Submit all");
        v.click("btnok");
        pluginOf(v).handleDesignerEvent(new DesignerTabRefreshEvent(v));
        // A refresh after a save keeps focus on the edited row and shows the saved name.
        assertEquals(1, grid(v, "entryentity").getEntryState().getFocusRow());
        assertEquals("submit submit Submit all", shown(v));
    }
}
