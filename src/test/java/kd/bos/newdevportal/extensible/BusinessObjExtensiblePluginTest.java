/*
 * Tests for the extensibility form, each driving a FormView opened on seeded sample metadata. A
 * test may first change metadata through MetadataDao and save it, and must do so before opening
 * the view, because the view reads that metadata when it opens. It then sets values, clicks tree
 * nodes, selects tabs, runs operations or sends designer events. Finally it asserts on entry
 * columns, on lock lists kept as JSON in the page cache, on tree state and on notifications. All
 * helpers read the shared field v, so they work only after open() or openTab has assigned it.
 */
package kd.bos.newdevportal.extensible;

import static kd.bos.newdevportal.example.DevPortalExample.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.ComboEdit;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.extensible.ExtLockTypeEnum;
import kd.bos.metadata.extensible.Item;
import kd.bos.metadata.form.EntryFieldAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.newdevportal.designer.DesignerTabReLoadEvent;
import kd.bos.newdevportal.designer.DesignerTabRefreshEvent;
import kd.bos.newdevportal.designer.MergeDesignerTabDataEvent;

class BusinessObjExtensiblePluginTest {
    /**
     * View under test, replaced on every open; helpers dereference it without checks, so calling
     * one before a view is opened fails.
     */
    private FormView v;

    @BeforeEach
    void setUp() {
        // Seeds the sample data again before each test, so a test that saves metadata changes
        // starts from the seeded state.
        seed();
    }

    private void open() {
        v = openTab(EXTENSIBLE_FORM);
    }

    /**
     * Collects one field from every row of an entry, in row order; for example col("entryfield",
     * "id") yields the owning element id of each property row.
     */
    private List<Object> col(String entry, String field) {
        return v.getModel().getEntryEntity(entry).stream().map(r -> r.get(field)).collect(Collectors.toList());
    }

    private List<Object> props() {
        // Property numbers of the field grid, the list most tests compare against to see which
        // properties a node shows.
        return col("entryfield", "propertynumber");
    }

    /** The lock cache flattened to itemId.propId=lockType. */
    private Map<String, String> locks(String cacheKey) {
        // A missing cache entry gives an empty map, which lets tests assert that nothing is cached
        // as Map.of().
        String s = v.getPageCache().get(cacheKey);
        // TreeMap keeps keys sorted, so failure messages list locks in a stable order.
        Map<String, String> m = new TreeMap<>();
        if (s != null) {
            for (Item i : SerializationUtils.<Item>fromJsonStringToList(s, Item.class)) {
                // For example, an item f_billno with property Name locked becomes the entry
                // "f_billno.Name" -> "lock".
                i.getProps().forEach(p -> m.put(i.getId() + "." + p.getId(), p.getLockType().name()));
            }
        }
        return m;
    }

    private void set(String key, Object value, int row) {
        // Sets a field on a given entry row, which is how a lock column of a grid row is edited.
        v.getModel().setValue(key, value, row);
    }

    private void set(String key, Object value) {
        // Sets a header field such as businesstype, layout or enableglobalextlimits.
        v.getModel().setValue(key, value);
    }

    private void tab(String container, String key) {
        // Tests select a tab before reading its grid, as in businessRulesWithLocks, so selection
        // is the step that fills that tab's entry.
        v.<Tab>getControl(container).select(key);
    }

    private TreeView tree(String key) {
        return v.getControl(key);
    }

    private static EntityMetadata entity(String id) {
        // Reads saved entity metadata by id; tests edit the result and save it back before open().
        return (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);
    }

    private static FormMetadata form(String id) {
        return (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
    }

    private List<String> texts() {
        // Each notification as text, such as "tip: " followed by the message, so tests can compare
        // both the kind and the text.
        return v.getNotifications().stream().map(Object::toString).collect(Collectors.toList());
    }

    @Test
    void openShowsHeaderLocksAndRootOfFieldTree() {
        // The plain open uses the seeded order entity.
        open();
        assertEquals(Arrays.asList("demo_order", "Order", "BillFormModel", "demo", "Alice"),
                Arrays.stream(new String[]{"number", "name", "modeltype", "isv", "modifierid"})
                        .map(k -> v.getModel().getValue(k)).collect(Collectors.toList()));
        // The field, operation and page rule caches are filled from locks already saved in
        // metadata.
        assertEquals(Map.of("f_billno.Name", "lock"), locks("fieldExtensibleList_cache"));
        assertEquals(Map.of("op_audit.permission", "lock"), locks("lockOpRelated_cache"));
        assertEquals(Map.of("order01ap.frule_order01", "speciallock"), locks("lockPageRules_cache"));
        // No business rule lock is saved in the seed, so that cache is never written and stays
        // null.
        assertNull(v.getPageCache().get("lockBusRules_cache"));
        TreeNode root = tree("treeviewap").getNodes().get(0);
        assertEquals("Order(demo_order)", root.getText());
        assertEquals(Arrays.asList("f_billno", "f_amount", "f_customer", "e_items"),
                root.getChildren().stream().map(TreeNode::getId).collect(Collectors.toList()));
        // Entry fields appear as children of their entry node: f_qty sits under e_items, the
        // fourth root child.
        assertEquals("f_qty", root.getChildren().get(3).getChildren().get(0).getId());
        assertEquals("Order(demo_order)", tree("treeviewap").getFocusNode().getText());
        // With the root focused, the grid shows the root's six properties, each row owned by
        // order01.
        assertEquals(Collections.nCopies(6, "order01"), col("entryfield", "id"));
        assertEquals("Name", props().get(0));
        assertEquals("unlock", v.getModel().getValue("extexplain", 0));
        // The layout picker stays hidden until a business type is chosen; see
        // businessTypeAndLayoutChange.
        assertFalse(v.isVisible("layout"));
    }

    @Test
    void baseDataEntityOpensBothTabs() {
        EntityMetadata customer = entity(CUSTOMER_ID);
        // A saved unlock on CodeRule has to appear in the grid of the base data entity.
        customer.getExtElements().add(lock("Field", CUSTOMER_ID, "CodeRule", ExtLockTypeEnum.unlock));
        MetadataDao.save(customer);
        v = openTab(EXTENSIBLE_FORM, CUSTOMER_ID);
        assertEquals("BaseFormModel", v.getModel().getValue("modeltype"));
        assertEquals(Arrays.asList("Name", "CodeRule", "Operations", "Plugins", "Rules"), props());
        // Row 1 is CodeRule, the second entry of the property list asserted above.
        assertEquals("unlock", v.getModel().getValue("extcontrolfield", 1));
        // The customer has no operations, so the operations form opens with zero rows.
        assertEquals(0, openTab(OPERATIONS_FORM, CUSTOMER_ID).getModel().getEntryRowCount("entryentity"));
    }

    @Test
    void clickNodesOfFieldTreeAndLayoutTree() {
        open();
        // Clicking a node replaces the grid rows with that node's properties.
        tree("treeviewap").treeNodeClick("order01", "f_billno");
        assertEquals(Arrays.asList("Name", "MustInput", "MaxLength", "DefValue"), props());
        // Only Name carries the saved f_billno lock; the other rows show "defaults".
        assertEquals(Arrays.asList("lock", "defaults", "defaults", "defaults"), col("entryfield", "extcontrolfield"));
        assertEquals(Arrays.asList("unlock", "speciallock", "lock", "unlock"), col("entryfield", "extexplain"));
        assertEquals("f_billno", v.getModel().getValue("id", 0));

        set("businesstype", "bill");
        assertEquals(Arrays.asList("Name", "Tips", "Plugins", "Rules"), col("entryfield1", "propertynumber1"));
        tree("treeviewap1").treeNodeClick("order01", "f_amount");
        assertEquals(Arrays.asList("Name", "Lock", "Visible", "ZeroShow"), col("entryfield1", "propertynumber1"));
        assertEquals(Collections.nCopies(4, "f_amount"), col("entryfield1", "id1"));
        // Groups are held as strings: group 2 for Name and group 3 for the display flags.
        assertEquals(Arrays.asList("2", "3", "3", "3"), col("entryfield1", "group1"));
        // Clicking the display tree leaves the field grid on f_billno.
        assertEquals(Arrays.asList("Name", "MustInput", "MaxLength", "DefValue"), props());
    }

    @Test
    void showSubListsNodeAndDescendantsAndOffShowsNodeAgain() {
        open();
        EntryGrid grid = v.getControl("entryfield");
        set("showsub", true);
        assertEquals(25, props().size());
        assertEquals(Boolean.TRUE, grid.getColumnProperty("elementname", "vi"));
        List<Object> names = col("entryfield", "elementname");
        assertEquals("Order(demo_order)", names.get(0));
        assertEquals("Quantity(qty)", names.get(24));
        // The last four rows belong to f_qty, the deepest descendant, which shows that rows follow
        // tree order.
        assertEquals(Arrays.asList("Name", "MustInput", "Scale", "SummaryType"), props().subList(21, 25));
        set("showsub", false);
        assertEquals(Collections.nCopies(6, "order01"), col("entryfield", "id"));
        assertEquals(Boolean.FALSE, grid.getColumnProperty("elementname", "vi"));
    }

    @Test
    void searchFocusesMatchesStepsOnAndWraps() {
        open();
        Search search = v.getControl("searchap");
        List<String> focused = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Each enter of the same text moves to the next match and loads that node's
            // properties; after the third match, e_items, it wraps back to f_amount.
            search.enter("m");
            focused.add(tree("treeviewap").getFocusNode().getId());
            assertEquals(focused.get(i), v.getModel().getValue("id", 0));
        }
        assertEquals(Arrays.asList("f_amount", "f_customer", "e_items", "f_amount"), focused);
        // A text with no match adds one tip and leaves the focus where it was.
        search.enter("nothing");
        assertEquals(Arrays.asList("tip: 不存在与“nothing”的相关数据。"), texts());
        assertEquals("f_amount", tree("treeviewap").getFocusNode().getId());
    }

    @Test
    void fieldLockAndCopyToRowsBelow() {
        open();
        // The copy operation needs a selected row; with none it only adds the tip.
        v.invokeOperation("donothing");
        assertEquals(Arrays.asList("tip: 请先选择一行数据。"), texts());
        set("extcontrolfield", "lock", 1);
        // Changing row 1, NetworkControl, adds that lock to the cache next to the saved f_billno
        // lock.
        assertEquals(Map.of("f_billno.Name", "lock", "order01.NetworkControl", "lock"),
                locks("fieldExtensibleList_cache"));
        set("extcontrolfield", "unlock", 3);
        v.<EntryGrid>getControl("entryfield").clickRow(3);
        // The value of the selected row 3 is copied to every row below it, rows 4 and 5, and each
        // copied row is also written to the cache.
        v.invokeOperation("donothing");
        assertEquals(Arrays.asList("defaults", "lock", "defaults", "unlock", "unlock", "unlock"),
                col("entryfield", "extcontrolfield"));
        assertEquals(Map.of("f_billno.Name", "lock", "order01.NetworkControl", "lock", "order01.Plugins", "unlock",
                "order01.Rules", "unlock", "order01.Remark", "unlock"), locks("fieldExtensibleList_cache"));
        // The copy adds no notification, so only the earlier tip is present.
        assertEquals(1, v.getNotifications().size());
    }

    @Test
    void businessRulesWithLocks() {
        EntityMetadata order = entity(ENTITY_ID);
        // The speciallock is saved before open so that it shows in the rule grid.
        order.getExtElements().add(lock("BizRule", ENTITY_ID, "rule_entry", ExtLockTypeEnum.speciallock));
        MetadataDao.save(order);
        open();
        tab("entitytabap", "businessrule");
        // The entry's rule is listed before the root's rule.
        assertEquals(Arrays.asList("rule_entry", "rule_root"), col("entrybusinessrules", "ruleid"));
        assertEquals(Arrays.asList("Quantity is positive", "Amount is required"), col("entrybusinessrules", "ruledesc"));
        assertEquals(Arrays.asList("speciallock", "defaults"), col("entrybusinessrules", "extcontrolrule"));
        set("extcontrolrule", "lock", 1);
        // Rule locks are keyed by the entity id order01 with the rule id as the property, and the
        // saved speciallock stays next to the new lock.
        assertEquals(Map.of("order01.rule_entry", "speciallock", "order01.rule_root", "lock"),
                locks("lockBusRules_cache"));
    }

    @Test
    void businessOperationsWithLockColumnsAndCommonLocks() {
        open();
        tab("entitytabap", "businessoper");
        // Each operation gets one row, and each kind of lock has its own column.
        assertEquals(Arrays.asList("op_save", "op_submit", "op_audit"), col("entrybusinessoper", "operationid"));
        assertEquals(Arrays.asList("defaults", "defaults", "lock"), col("entrybusinessoper", "permission"));
        assertEquals(Arrays.asList("lock", "lock", "lock"), col("entrybusinessoper", "extexplain2"));
        assertEquals(Arrays.asList("defaults", "speciallock", "lock"), col("entrybusinessoper", "combofield4"));
        set("validation", "lock", 0);
        set("permission", "unlock", 2);
        // Only the edited cells end up in the cache: the new validation lock and the changed
        // permission, which replaces the saved "lock".
        assertEquals(Map.of("op_save.validation", "lock", "op_audit.permission", "unlock"),
                locks("lockOpRelated_cache"));
    }

    @Test
    void operationPluginsAndPluginManage() {
        open();
        tab("entitytabap", "operationplugin");
        // The reference column shows the operation as name(number).
        assertEquals(Arrays.asList("Save(save)"), col("entryoperplugins", "reference"));
        assertEquals(Arrays.asList("SaveOpPlugin"), col("entryoperplugins", "pluginname"));
        assertEquals(Arrays.asList("kd.demo.order.SaveOpPlugin"), col("entryoperplugins", "pluginclass"));
        assertEquals(Arrays.asList("op_save"), col("entryoperplugins", "operationid2"));
        set("businesstype", "bill");
        // Plugin management sits under the layout tabs, which need the bill type to be chosen
        // first.
        tab("layouttabap", "pluginmanage");
        assertEquals(Arrays.asList("OrderFormPlugin"), col("entryplugins", "pluginname2"));
        assertEquals(Arrays.asList("kd.demo.order.OrderFormPlugin"), col("entryplugins", "pluginclass2"));
    }

    @Test
    void pageRulesOfChosenLayoutWithLock() {
        open();
        set("businesstype", "bill");
        tab("layouttabap", "pagerule");
        // Only the rules of the chosen layout are listed, and their saved speciallock is shown.
        assertEquals(Arrays.asList("frule_order01"), col("entrypagerules", "ruleid2"));
        assertEquals(Arrays.asList("Lock amount after audit"), col("entrypagerules", "ruledesc2"));
        assertEquals(Arrays.asList("speciallock"), col("entrypagerules", "extcontrolrule3"));
        set("extcontrolrule3", "lock", 0);
        // Page rule locks are keyed by "order01ap", and the edit replaces the saved speciallock.
        assertEquals(Map.of("order01ap.frule_order01", "lock"), locks("lockPageRules_cache"));
    }

    @Test
    void businessTypeAndLayoutChange() {
        open();
        set("businesstype", "bill");
        assertTrue(v.isVisible("layout"));
        // The layout picker defaults to the entity's own layout and offers two layouts, captioned
        // "name (number)".
        assertEquals(ENTITY_ID, v.getModel().getValue("layout"));
        assertEquals(Arrays.asList("Order (demo_order)", "Order (wide) (demo_order_wide)"),
                v.<ComboEdit>getControl("layout").getComboItems().stream().map(c -> c.getCaption().toString())
                        .collect(Collectors.toList()));
        assertEquals(Arrays.asList(ENTITY_ID, LAYOUT2_ID), v.<ComboEdit>getControl("layout").getComboItems()
                .stream().map(c -> c.getValue()).collect(Collectors.toList()));
        assertEquals("Order(demo_order)", tree("treeviewap1").getNodes().get(0).getText());
        assertTrue(v.isVisible("fieldap"));

        set("layout", LAYOUT2_ID);
        assertEquals(Arrays.asList("frule_order02"), col("entrypagerules", "ruleid2"));
        assertEquals(Arrays.asList("kd.demo.order.OrderFormPlugin"), col("entryplugins", "pluginclass2"));
        assertFalse(v.isVisible("fieldap"));
        // The display tree is cleared by hand so that the next step shows the layout change
        // rebuilding it.
        tree("treeviewap1").deleteAllNodes();
        set("layout", ENTITY_ID);
        assertEquals(Arrays.asList("frule_order01"), col("entrypagerules", "ruleid2"));
        assertTrue(v.isVisible("fieldap"));
        assertEquals(ENTITY_ID, tree("treeviewap1").getNodes().get(0).getId());

        tree("treeviewap").treeNodeClick("order01", "f_billno");
        set("businesstype", "entity");
        // Going back to the entity type hides the picker and reloads the root's properties,
        // although f_billno was clicked just before.
        assertFalse(v.isVisible("layout"));
        assertEquals(Collections.nCopies(6, "order01"), col("entryfield", "id"));
    }

    @Test
    void otherConfigRowAndItsLock() {
        open();
        tab("entitytabap", "otherconfig");
        assertEquals(Arrays.asList("PermPublishApp"), col("otherconfigentry", "configkey"));
        assertEquals(Arrays.asList("权限发布应用"), col("otherconfigentry", "configname"));
        assertEquals(Arrays.asList("defaults"), col("otherconfigentry", "extcontrolother"));
        set("extcontrolother", "lock", 0);
        // Other config locks are keyed by the entity id with the config key as the property.
        assertEquals(Map.of("order01.PermPublishApp", "lock"), locks("lockOtherConfig_cache"));
        tab("entitytabap", "otherconfig");
        // Selecting the tab again reloads the row, and the description column then shows the
        // cached lock.
        assertEquals(Arrays.asList("lock"), col("otherconfigentry", "otherdesc"));
        assertTrue(v.isEnabled("extcontrolother", 0));
    }

    @Test
    void globalExtLimitsAskToConfirm() {
        open();
        set("enableglobalextlimits", true);
        assertEquals(1, v.getNotifications().size());
        assertEquals("confirm", v.getNotifications().get(0).getType());
        // "No" resets the field to false and adds no further notification.
        v.answerConfirm(MessageBoxResult.No);
        assertEquals(false, v.getModel().getValue("enableglobalextlimits"));
        assertEquals(1, v.getNotifications().size());
        set("enableglobalextlimits", true);
        // "Yes" keeps the value true.
        v.answerConfirm(MessageBoxResult.Yes);
        assertEquals(true, v.getModel().getValue("enableglobalextlimits"));
    }

    @Test
    void savedGlobalExtLimitsOpenOnWithoutConfirm() {
        EntityMetadata order = entity(ENTITY_ID);
        order.setEnableGlobalExtLimits(true);
        MetadataDao.save(order);
        open();
        // A flag that was already saved opens as true and raises no confirmation.
        assertEquals(true, v.getModel().getValue("enableglobalextlimits"));
        assertTrue(v.getNotifications().isEmpty());
    }

    @Test
    void mergeWritesLocksAndRefreshLoadsAgain() {
        open();
        set("extcontrolfield", "lock", 1);
        tab("entitytabap", "businessrule");
        set("extcontrolrule", "unlock", 0);
        tab("entitytabap", "otherconfig");
        set("extcontrolother", "lock", 0);
        set("enableglobalextlimits", true);
        // The locks edited on several tabs, plus the global flag, are all merged by the one merge
        // event below.
        v.answerConfirm(MessageBoxResult.Yes);
        Map<String, Object> content = designerContent();
        pluginOf(v).handleDesignerEvent(new MergeDesignerTabDataEvent(v, content));
        Map<String, Object> em = meta(content, "entitymeta"), fm = meta(content, "formmeta");
        // Entity locks are grouped by type in the order Field, BizRule, Operation, OtherConfig.
        // The page rule lock goes to the form metadata instead.
        assertEquals("[{type=Field, items=[{id=f_billno, props=[{id=Name, lockType=lock}]}, {id=order01, props=["
                + "{id=NetworkControl, lockType=lock}]}]}, {type=BizRule, items=[{id=order01, props=[{id=rule_entry, "
                + "lockType=unlock}]}]}, {type=Operation, items=[{id=op_audit, props=[{id=permission, lockType=lock}]}]}, "
                + "{type=OtherConfig, items=[{id=order01, props=[{id=PermPublishApp, lockType=lock}]}]}]",
                String.valueOf(em.get("ExtElements")));
        assertEquals("[{type=FormRule, items=[{id=order01ap, props=[{id=frule_order01, lockType=speciallock}]}]}]",
                String.valueOf(fm.get("ExtElements")));
        // The global flag is written to both the entity and the form metadata.
        assertEquals(true, em.get("EnableGlobalExtLimits"));
        assertEquals(true, fm.get("EnableGlobalExtLimits"));

        EntityMetadata order = entity(ENTITY_ID);
        Operation op = element(new Operation(), "op_unaudit", "unaudit", "Unaudit", "", 0);
        op.setOperationType("unaudit");
        order.getRootEntity().getOperations().add(op);
        order.getRootEntity().getRules().add(rule("rule_new"));
        MetadataDao.save(order);
        // The metadata is changed after the merge; the refresh event reads it again.
        pluginOf(v).handleDesignerEvent(new DesignerTabRefreshEvent(v));
        // The new operation and the new rule are appended, and the unsaved rule unlock survives
        // the refresh.
        assertEquals("op_unaudit", col("entrybusinessoper", "operationid").get(3));
        assertEquals(Arrays.asList("rule_entry", "rule_root", "rule_new"), col("entrybusinessrules", "ruleid"));
        assertEquals("unlock", v.getModel().getValue("extcontrolrule", 0));
        // After the refresh the field grid is back on the root's rows.
        assertEquals(Collections.nCopies(6, "order01"), col("entryfield", "id"));
    }

    @Test
    void reloadShowsOnlyTheMetadatasLocks() {
        open();
        tab("entitytabap", "otherconfig");
        set("extcontrolother", "unlock", 0);
        // Unlike refresh, reload drops unsaved lock edits: every cache again holds only the locks
        // in metadata.
        pluginOf(v).handleDesignerEvent(new DesignerTabReLoadEvent(v));
        assertEquals(Map.of(), locks("lockOtherConfig_cache"));
        assertEquals(Map.of("f_billno.Name", "lock"), locks("fieldExtensibleList_cache"));
    }

    private static BizRule rule(String id) {
        // Minimal rule: its id doubles as its description.
        BizRule r = new BizRule();
        r.setId(id);
        r.setDescription(new LocaleString(id));
        return r;
    }

    @Test
    void propertyGridAppliesHideRulesReadOnlyFlagsAndGroups() {
        // a text field inside the entry, to see the container-dependent hide rule there
        EntityMetadata order = entity(ENTITY_ID);
        // The note field is placed in e_items.
        order.getItems().add(element(new TextField(), "f_note", "note", "Note", "e_items", 6));
        MetadataDao.save(order);
        FormMetadata f = form(ENTITY_ID);
        f.getItems().add(element(new EntryFieldAp(), "f_note", "note", "Note", "e_items", 6));
        MetadataDao.save(f);
        open();
        // style group, read-only Id, Key/TableName, group 12 removed; read-only Operations/Plugins kept;
        // missing group shown as 8; sorted by group
        assertEquals(Arrays.asList("Name", "NetworkControl", "Operations", "Plugins", "Rules", "Remark"), props());
        // Groups ascend with the rows, and Remark, which has no group, shows as "8".
        assertEquals(Arrays.asList("2", "3", "7", "7", "7", "8"), col("entryfield", "group"));
        TreeView t = tree("treeviewap");
        t.treeNodeClick("order01", "e_items");
        // The entry node shows its own reduced property set.
        assertEquals(Arrays.asList("Name", "MaxRows", "Rules"), props());
        t.treeNodeClick("e_items", "f_note");
        assertEquals(Arrays.asList("Name", "MustInput", "MaxLength"), props());
        t.treeNodeClick("order01", "f_amount");
        assertEquals(Arrays.asList("Name", "MustInput", "Scale"), props());
        t.treeNodeClick("e_items", "f_qty");
        assertEquals(Arrays.asList("Name", "MustInput", "Scale", "SummaryType"), props());
        // These field rows keep their own groups, 2 and 3.
        assertEquals(Arrays.asList("2", "3", "3", "3"), col("entryfield", "group"));

        set("businesstype", "bill");
        // group 6 shown as 2, but sorted by its own id
        assertEquals(Arrays.asList("Name", "Tips", "Plugins", "Rules"), col("entryfield1", "propertynumber1"));
        assertEquals(Arrays.asList("2", "2", "7", "7"), col("entryfield1", "group1"));
        // ZeroShow is kept only for decimal fields
        tree("treeviewap1").treeNodeClick("order01", "f_billno");
        assertEquals(Arrays.asList("Name", "Lock", "Visible"), col("entryfield1", "propertynumber1"));
    }

    @Test
    void devTypeTwoSelectsFirstChildAndLeavesOutParentsRulesAndOperations() {
        EntityMetadata parent = entity(ENTITY_ID);
        // A copy of the order, saved as order00, serves as the parent; the entry's rules and
        // op_audit are removed from it.
        parent.setId("order00");
        ((EntryEntity) parent.getItemById("e_items")).getRules().clear();
        parent.getRootEntity().getOperations().removeIf(o -> "op_audit".equals(o.getId()));
        MetadataDao.save(parent);
        EntityMetadata order = entity(ENTITY_ID);
        // Both the entity and its form are marked devType "2" with that parent.
        order.setDevType("2");
        order.setParentId("order00");
        MetadataDao.save(order);
        FormMetadata f = form(ENTITY_ID);
        f.setDevType("2");
        f.setParentId("order00");
        MetadataDao.save(f);
        open();
        // The root node is disabled and the focus moves to the first child, whose four properties
        // fill the grid.
        assertTrue(tree("treeviewap").getNodes().get(0).isDisabled());
        assertEquals("f_billno", tree("treeviewap").getFocusNode().getId());
        assertEquals(Collections.nCopies(4, "f_billno"), col("entryfield", "id"));
        // The global limit field is hidden for this dev type.
        assertFalse(v.isVisible("enableglobalextlimits"));
        tab("entitytabap", "businessrule");
        // Only the rules and operations the parent lacks are listed: rule_entry and op_audit.
        assertEquals(Arrays.asList("rule_entry"), col("entrybusinessrules", "ruleid"));
        tab("entitytabap", "businessoper");
        assertEquals(Arrays.asList("op_audit"), col("entrybusinessoper", "operationid"));
        tab("entitytabap", "otherconfig");
        // The other config lock cell is read-only for this dev type.
        assertFalse(v.isEnabled("extcontrolother", 0));
    }

    @Test
    void displayGridCopyAfterAnotherNodeAsksForARow() {
        open();
        set("businesstype", "bill");
        // A row is selected on the root's grid, then another node is clicked.
        v.<EntryGrid>getControl("entryfield1").clickRow(3);
        tree("treeviewap1").treeNodeClick("order01", "f_billno");
        // After the node changes, the earlier selection no longer counts, so the copy asks for a
        // row and changes no value.
        v.invokeOperation("donothing1");
        assertEquals(Arrays.asList("tip: 请先选择一行数据。"), texts());
        assertEquals(Arrays.asList("lock", "defaults", "defaults"), col("entryfield1", "extcontrolfield1"));
    }

    @Test
    void operationsTabWithoutOperationsKeepsLaterEditsWorking() {
        EntityMetadata order = entity(ENTITY_ID);
        // With the root's operations cleared, the operations tab has no rows.
        order.getRootEntity().getOperations().clear();
        MetadataDao.save(order);
        open();
        tab("entitytabap", "businessoper");
        assertTrue(col("entrybusinessoper", "operationid").isEmpty());
        set("extcontrolfield", "lock", 1);
        assertEquals("lock", locks("fieldExtensibleList_cache").get("order01.NetworkControl"));
    }
}
