/*
 * Drives the dev-portal pieces end to end without a designer or scheduler. seed clears and refills
 * the metadata store, the object store and the meta, basedata and app databases. It stores an
 * order bill entity with two layouts, a customer basedata entity and two apps, the second pointing
 * to the first through masterid. main then opens the operations and extensibility tabs with the
 * entity id as custom parameter, prints their rows, serializes the order's entity and form
 * metadata into one designer content map, lets both tabs merge into that map and runs the export
 * task once per format. seed has to run first, because the tabs and the export read what it
 * stores.
 */
package kd.bos.newdevportal.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormRuntime;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.BasedataField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.operation.NetCtrlOperation;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.extensible.ExtElement;
import kd.bos.metadata.extensible.ExtLockTypeEnum;
import kd.bos.metadata.extensible.Item;
import kd.bos.metadata.extensible.Prop;
import kd.bos.metadata.form.BasedataFormAp;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.EntryFieldAp;
import kd.bos.metadata.form.FieldAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.rule.FieldId;
import kd.bos.metadata.form.rule.FormRule;
import kd.bos.newdevportal.designer.MergeDesignerTabDataEvent;
import kd.bos.newdevportal.entity.AbstractEntityDesignerSubPagePlugin;
import kd.bos.newdevportal.table.DataDictExportTask;
import kd.bos.servicehelper.ObjectStore;

/**
 * Plays the host: puts a small sample into the host stand-ins, opens the operations tab and the
 * extensibility tab of the sample entity as the designer would, merges them back, and runs the data
 * dictionary export task as the scheduler would.
 */
public class DevPortalExample {
    /**
     * Used as the id of the entity metadata, of its root entity, of its first layout and of its
     * formmeta row, so every look-up by entity id meets the same record.
     */
    public static final String ENTITY_ID = "order01";
    /**
     * Second layout; its t_meta_formdesign row has fparentid set to ENTITY_ID, so a query on fid
     * or fparentid finds both layouts.
     */
    public static final String LAYOUT2_ID = "order02";
    public static final String CUSTOMER_ID = "customer01";
    public static final String APP_ID = "app_sales";
    /**
     * EXT_APP_ID gets masterid APP_ID in the object store; the customer entity belongs to it while
     * the order belongs to APP_ID.
     */
    public static final String EXT_APP_ID = "app_sales_ext";
    /**
     * Form ids of the two tab pages that openTab opens; pluginOf casts each page's first plugin to
     * AbstractEntityDesignerSubPagePlugin.
     */
    public static final String OPERATIONS_FORM = "devpn_bizoperations";
    public static final String EXTENSIBLE_FORM = "devpn_bizobjextensible";

    public static void main(String[] args) {
        // Seeding precedes every tab and export, since they read the metadata and rows it writes.
        seed();
        FormView ops = openTab(OPERATIONS_FORM);
        System.out.println("== Operations tab");
        printRows(ops, "entryentity", "optype", "opcode", "opname", "network");
        printShown(ops);
        // Calling printShown before and after the click shows which header values follow the
        // selected operation row.
        ops.<EntryGrid>getControl("entryentity").clickRow(2);
        System.out.println("-- after clicking row 2");
        printShown(ops);
        System.out.println("permission editable: " + ops.isEnabled("fpermissiondes"));

        FormView ext = openTab(EXTENSIBLE_FORM);
        System.out.println("== Extensibility tab");
        for (String key : new String[]{"number", "name", "modeltype", "isv", "modifierid"}) {
            System.out.println(key + ": " + ext.getModel().getValue(key));
        }
        printRows(ext, "entryfield", "group", "propertynumber", "propertyname", "extexplain", "extcontrolfield");

        // One content map collects both tabs' merges, so the second tab sees what the first wrote.
        Map<String, Object> content = designerContent();
        for (FormView tab : new FormView[]{ops, ext}) {
            pluginOf(tab).handleDesignerEvent(new MergeDesignerTabDataEvent(tab, content));
        }
        Map<String, Object> entityMeta = meta(content, "entitymeta");
        // Item 0 of Items is read as the root entity, which saveOrder adds ahead of the fields.
        Map<String, Object> root = ((List<Map<String, Object>>) entityMeta.get("Items")).get(0);
        System.out.println("== Merged: " + ((List<?>) root.get("Operations")).size() + " operations, NetworkControl "
                + root.get("NetworkControl") + ", ExtElements " + entityMeta.get("ExtElements"));

        // Each format gets a fresh task over APP_ID and EXT_APP_ID; its recorded progress and
        // custom data are printed after execute returns.
        for (String format : new String[]{"1", "2"}) {
            DataDictExportTask task = runExport(format);
            System.out.println("== Export, format " + format);
            task.getProgress().forEach(p -> System.out.println(p.percent() + "% " + p.text()));
            System.out.println("result: " + task.getCustomData());
        }
    }

    /** Opens a designer tab page for the sample entity, as the entity designer does. */
    public static FormView openTab(String formId) {
        // ENTITY_ID is stored by seed as both the entity and the form metadata id.
        return openTab(formId, ENTITY_ID);
    }

    public static FormView openTab(String formId, String entityId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // The tab's plugin reads the designed entity's metadata through this custom parameter.
        parameter.setCustomParam("entityId", entityId);
        return FormRuntime.open(parameter);
    }

    public static AbstractEntityDesignerSubPagePlugin pluginOf(FormView tab) {
        // Only the first plugin of the view is used; the cast fails if that plugin is not a
        // designer tab page.
        return (AbstractEntityDesignerSubPagePlugin) tab.getPlugins().get(0);
    }

    /** The designer's content: designer meta type "formmeta", then the entity and form metadata maps. */
    public static Map<String, Object> designerContent() {
        // Both metadata are serialized with the order's model type, BillFormModel, and read under
        // ENTITY_ID from the entity and form categories.
        MetadataSerializer serializer = new MetadataSerializer("BillFormModel");
        Map<String, Object> metas = new HashMap<>();
        metas.put("entitymeta", serializer.serializeToMap(MetadataDao.readMeta(ENTITY_ID, MetaCategory.Entity)));
        metas.put("formmeta", serializer.serializeToMap(MetadataDao.readMeta(ENTITY_ID, MetaCategory.Form)));
        Map<String, Object> content = new HashMap<>();
        // Nested as content["formmeta"]["entitymeta" or "formmeta"], the shape that
        // fireMergeTabDataEvent and meta unpack.
        content.put("formmeta", metas);
        return content;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> meta(Map<String, Object> content, String metaType) {
        // Undoes the nesting of designerContent; it returns null when metaType is absent from the
        // inner map.
        return (Map<String, Object>) ((Map<String, Object>) content.get("formmeta")).get(metaType);
    }

    /** Runs the export task as the scheduler does. */
    public static DataDictExportTask runExport(String exportFormat) {
        DataDictExportTask task = new DataDictExportTask();
        Map<String, Object> params = new HashMap<>();
        // Both apps go into one export, the extension app beside its master.
        params.put("appIds", Arrays.asList(APP_ID, EXT_APP_ID));
        params.put("exportFormat", exportFormat);
        task.execute(RequestContext.get(), params);
        return task;
    }

    private static void printRows(FormView view, String entry, String... fields) {
        // Rows are numbered from 0 in the order the entry returns them; each requested field
        // follows after " | ".
        int seq = 0;
        for (DynamicObject row : view.getModel().getEntryEntity(entry)) {
            StringBuilder line = new StringBuilder(String.valueOf(seq++));
            for (String field : fields) {
                line.append(" | ").append(row.get(field));
            }
            System.out.println(line);
        }
    }

    private static void printShown(FormView ops) {
        // Header values of the operations tab for the selected operation, followed by its
        // refresh-field rows.
        System.out.println("shown: " + ops.getModel().getValue("FType") + " " + ops.getModel().getValue("FCode") + " "
                + ops.getModel().getValue("FName") + ", validations " + ops.getModel().getValue("fvalidruledes")
                + ", permission " + ops.getModel().getValue("fpermissiondes") + ", plugins "
                + ops.getModel().getValue("FServicePlugin"));
        printRows(ops, "refreshfields", "fieldname", "displayname");
    }

    /** Puts the sample into the host stand-ins: metadata, object store and databases. */
    public static void seed() {
        // Both stores are cleared first so repeated runs start from the same content; the database
        // tables are reset further down for the same reason.
        MetadataDao.clear();
        ObjectStore.clear();
        saveOrder();
        saveForms();
        // The customer entity has a root on table t_demo_customer and one text field on column
        // fname; its key demo_customer is what the order's customer field names as base entity.
        EntityMetadata customer = metadata(new EntityMetadata(), CUSTOMER_ID, "demo_customer", "Customer", "BaseFormModel");
        BaseEntity customerRoot = element(new BaseEntity(), CUSTOMER_ID, "demo_customer", "Customer", "", 0);
        customerRoot.setPkId(CUSTOMER_ID);
        customerRoot.setTableName("t_demo_customer");
        customer.getItems().add(customerRoot);
        customer.getItems().add(field(new TextField(), "c_name", "name", "Name", CUSTOMER_ID, 1, "fname"));
        MetadataDao.save(customer);
        FormMetadata customerForm = metadata(new FormMetadata(), CUSTOMER_ID, "demo_customer", "Customer", "BaseFormModel");
        // Layout id is the entity id plus "ap", the same pattern saveForms uses.
        BasedataFormAp customerAp = element(new BasedataFormAp(), CUSTOMER_ID + "ap", "demo_customer", "Customer", "", 0);
        customerAp.setPkId(CUSTOMER_ID + "ap");
        customerForm.getItems().addAll(Arrays.asList(customerAp, element(new FieldAp(), "c_name", "name", "Name", "", 1)));
        MetadataDao.save(customerForm);

        // Both app rows embed this same cloud row.
        Map<String, Object> cloud = row("id", "cloud01", "number", "demo_cloud", "name", "Demo Cloud", "sequence", 1);
        ObjectStore.put("bos_devportal_bizapp", row("id", APP_ID, "masterid", "", "number", "demo_sales", "name", "Sales",
                "bizcloud", cloud, "dbroute", "demo_app", "inheritpath", "", "sequence", 1));
        // masterid APP_ID makes this the extension of the Sales app; both apps use the demo_app
        // route, where seed creates the tables.
        ObjectStore.put("bos_devportal_bizapp", row("id", EXT_APP_ID, "masterid", APP_ID, "number", "demo_sales_ext",
                "name", "Sales extension", "bizcloud", cloud, "dbroute", "demo_app", "inheritpath", "", "sequence", 2));
        // modifierid 1001 matches the user row merged into t_SEC_User below; the order belongs to
        // APP_ID and the customer to EXT_APP_ID.
        ObjectStore.put("bos_formmeta", row("id", ENTITY_ID, "number", "demo_order", "name", "Order", "isv", "demo",
                "modeltype", "BillFormModel", "modifierid", "1001", "bizappid", APP_ID, "istemplate", false));
        ObjectStore.put("bos_formmeta", row("id", CUSTOMER_ID, "number", "demo_customer", "name", "Customer", "isv", "demo",
                "modeltype", "BaseFormModel", "modifierid", "1001", "bizappid", EXT_APP_ID, "istemplate", false));
        // Permission item whose id the save operation refers to.
        ObjectStore.put("perm_permitem", row("id", "perm_modify", "name", "Modify"));

        // The merge keyed on fid updates an existing user, so seeding twice leaves one row.
        DB.execute(DBRoute.basedata, "merge into t_SEC_User (fid, ftruename) key (fid) values (?, ?)", 1001L, "Alice");
        // Meta tables are emptied before the inserts below, so reruns do not add duplicate rows.
        DB.execute(DBRoute.meta, "delete from t_meta_formdesign");
        DB.execute(DBRoute.meta, "delete from t_meta_formdesign_l");
        DB.execute(DBRoute.meta, "delete from t_meta_tablediction");
        // Each row holds fid, fnumber, ftype, fparentid and the localized name; the wide layout's
        // fparentid points to the order.
        Object[][] forms = {{ENTITY_ID, "demo_order", "0", "", "Order"}, {LAYOUT2_ID, "demo_order_wide", "1", ENTITY_ID, "Order (wide)"}};
        for (Object[] form : forms) {
            DB.execute(DBRoute.meta, "insert into t_meta_formdesign (fid, fnumber, fmodeltype, ftype, fisv, fparentid) values (?, ?, 'BillFormModel', ?, 'demo', ?)",
                    form[0], form[1], form[2], form[3]);
            DB.execute(DBRoute.meta, "insert into t_meta_formdesign_l (fid, flocaleid, fname) values (?, ?, ?)",
                    form[0], RequestContext.get().getLang().toString(), form[4]);
        }
        // fdata is JSON whose parenttable key names the parent table, so the entry table points to
        // the header table t_demo_order.
        DB.execute(DBRoute.meta, "insert into t_meta_tablediction (ftablename, fdata) values (?, ?)",
                "t_demo_orderentry", "{\"parenttable\":\"t_demo_order\"}");
        // Tables are dropped and recreated on the app route so their columns match the fields:
        // fbillno, famount and fcustomerid on the header, fqty on the entry, fname on the
        // customer.
        DBRoute app = DBRoute.of("demo_app");
        DB.execute(app, "drop table if exists t_demo_order, t_demo_orderentry, t_demo_customer");
        DB.execute(app, "create table t_demo_order (fid bigint primary key, fbillno varchar(30) not null, "
                + "famount decimal(19, 6) default 0, fcustomerid bigint)");
        DB.execute(app, "create table t_demo_orderentry (fentryid bigint primary key, fid bigint, fqty decimal(19, 6))");
        DB.execute(app, "create table t_demo_customer (fid bigint primary key, fname varchar(50))");
    }

    private static void saveOrder() {
        EntityMetadata order = metadata(new EntityMetadata(), ENTITY_ID, "demo_order", "Order", "BillFormModel");
        BillEntity root = element(new BillEntity(), ENTITY_ID, "demo_order", "Order", "", 0);
        // Root id equals ENTITY_ID, which fireMergeTabDataEvent uses to find the root's item in
        // the serialized content.
        root.setPkId(ENTITY_ID);
        root.setTableName("t_demo_order");
        root.getRules().add(rule(new BizRule(), "rule_root", "Amount is required"));
        // Save carries the most settings: logging on, one plugin, two refresh fields, and a
        // permission item set both as a map and as an id.
        Operation save = operation("op_save", "save", "Save", "save", "demo");
        save.setLogEnable(true);
        Plugin plugin = new Plugin();
        plugin.setClassName("kd.demo.order.SaveOpPlugin");
        save.getPlugins().add(plugin);
        // Refresh fields name field element ids, one header field and one entry field.
        save.getRefreshFields().add(new FieldId("f_amount"));
        save.getRefreshFields().add(new FieldId("f_qty"));
        Map<String, Object> permission = new HashMap<>();
        permission.put("ItemId", "perm_modify");
        save.setPermissionItem(permission);
        save.setPermissionItemId("perm_modify");
        root.getOperations().addAll(Arrays.asList(save, operation("op_submit", "submit", "Submit", "submit", "demo"),
                operation("op_audit", "audit", "Audit", "audit", "partner")));
        // Network control is set only for the save operation key.
        NetCtrlOperation netCtrl = new NetCtrlOperation();
        netCtrl.setOperationKey("save");
        root.setNetworkControl(Arrays.asList(netCtrl));
        // Indexes order the elements: root 0, bill no 1, amount 2, customer 3, entry 4, quantity
        // 5; the quantity field's parent is the entry id e_items.
        EntryEntity entry = element(new EntryEntity(), "e_items", "items", "Items", ENTITY_ID, 4);
        entry.setTableName("t_demo_orderentry");
        entry.getRules().add(rule(new BizRule(), "rule_entry", "Quantity is positive"));
        BasedataField customer = field(new BasedataField(), "f_customer", "customer", "Customer", ENTITY_ID, 3, "fcustomerid");
        customer.setBaseEntityNumber("demo_customer");
        order.getItems().addAll(Arrays.asList(root,
                field(new TextField(), "f_billno", "billno", "Bill No.", ENTITY_ID, 1, "fbillno"),
                field(new DecimalField(), "f_amount", "amount", "Amount", ENTITY_ID, 2, "famount"),
                customer, entry,
                field(new DecimalField(), "f_qty", "qty", "Quantity", "e_items", 5, "fqty")));
        // Two locks are recorded on the entity: the bill no field's Name property and the audit
        // operation's permission property.
        order.getExtElements().add(lock("Field", "f_billno", "Name", ExtLockTypeEnum.lock));
        order.getExtElements().add(lock("Operation", "op_audit", "permission", ExtLockTypeEnum.lock));
        MetadataDao.save(order);
    }

    private static void saveForms() {
        // Both layouts reuse the entity's field ids; only id, key and name differ between them.
        for (String id : new String[]{ENTITY_ID, LAYOUT2_ID}) {
            FormMetadata form = metadata(new FormMetadata(), id, ENTITY_ID.equals(id) ? "demo_order" : "demo_order_wide",
                    ENTITY_ID.equals(id) ? "Order" : "Order (wide)", "BillFormModel");
            // rootAp takes key and name from the form just built, so each layout's root matches
            // its own metadata.
            BillFormAp rootAp = element(new BillFormAp(), id + "ap", form.getKey(), form.getName().toString(), "", 0);
            rootAp.setPkId(id + "ap");
            rootAp.getRules().add(rule(new FormRule(), "frule_" + id, "Lock amount after audit"));
            Plugin plugin = new Plugin();
            plugin.setClassName("kd.demo.order.OrderFormPlugin");
            rootAp.getPlugins().add(plugin);
            EntryAp entryAp = element(new EntryAp(), "e_items", "items", "Items", "", 4);
            form.getItems().addAll(Arrays.asList(rootAp,
                    element(new FieldAp(), "f_billno", "billno", "Bill No.", "", 1),
                    element(new FieldAp(), "f_amount", "amount", "Amount", "", 2),
                    element(new FieldAp(), "f_customer", "customer", "Customer", "", 3), entryAp,
                    element(new EntryFieldAp(), "f_qty", "qty", "Quantity", "e_items", 5)));
            // Only the wide layout gets a parent; only the first layout carries a special lock on
            // its form rule.
            if (LAYOUT2_ID.equals(id)) {
                form.setParentId(ENTITY_ID);
            } else {
                form.getExtElements().add(lock("FormRule", id + "ap", "frule_" + id, ExtLockTypeEnum.speciallock));
            }
            MetadataDao.save(form);
        }
    }

    /**
     * Every metadata made here has isv demo.
     */
    private static <T extends AbstractMetadata> T metadata(T meta, String id, String key, String name, String modelType) {
        meta.setId(id);
        meta.setKey(key);
        meta.setName(new LocaleString(name));
        meta.setModelType(modelType);
        meta.setIsv("demo");
        return meta;
    }

    /**
     * Sets the common element properties; isv is demo unless the caller overrides it afterwards,
     * as operation does.
     */
    public static <T extends AbstractElement> T element(T element, String id, String key, String name, String parentId, int index) {
        element.setId(id);
        element.setKey(key);
        element.setName(new LocaleString(name));
        element.setParentId(parentId);
        element.setIndex(index);
        element.setIsv("demo");
        return element;
    }

    /**
     * Adds the table column name to the common element properties.
     */
    private static <T extends Field<?>> T field(T field, String id, String key, String name, String parentId, int index, String fieldName) {
        element(field, id, key, name, parentId, index);
        field.setFieldName(fieldName);
        return field;
    }

    private static Operation operation(String id, String key, String name, String type, String isv) {
        // Created with index 0 and no parent; the isv set afterwards replaces demo.
        Operation op = element(new Operation(), id, key, name, "", 0);
        op.setOperationType(type);
        op.setIsv(isv);
        return op;
    }

    /**
     * Every rule gets the same precondition amount > 0; only id and description vary.
     */
    private static <T extends BizRule> T rule(T rule, String id, String description) {
        rule.setId(id);
        rule.setPreCondition("amount > 0");
        rule.setPreDescription("Amount above zero");
        rule.setDescription(new LocaleString(description));
        return rule;
    }

    /**
     * Builds one ExtElement of the given type with one item and one property lock.
     */
    public static ExtElement lock(String type, String itemId, String propId, ExtLockTypeEnum lockType) {
        Prop prop = new Prop();
        prop.setId(propId);
        prop.setLockType(lockType);
        Item item = new Item();
        item.setId(itemId);
        // Copied into ArrayList because Arrays.asList returns a fixed-size list, so later adds to
        // these lists work.
        item.setProps(new ArrayList<>(Arrays.asList(prop)));
        ExtElement element = new ExtElement();
        element.setType(type);
        element.setItems(new ArrayList<>(Arrays.asList(item)));
        return element;
    }

    /**
     * Arguments alternate key, value; an odd count fails on the missing value, and LinkedHashMap
     * keeps keys in the given order.
     */
    private static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }
}
