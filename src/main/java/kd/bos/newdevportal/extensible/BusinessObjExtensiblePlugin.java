/*
 * Edits the extension lock settings of one business object inside the entity designer. These cover
 * fields, field display controls, business rules, operations, operation plugins, page rules, form
 * plugins and one other-config entry. On creation the ExtElements already saved on the entity and
 * form metadata are copied into page-cache JSON lists of Item objects; each Item holds an id and
 * Props that pair a property id with a lock type. Tab selections and tree clicks then rebuild the
 * grids from metadata plus those caches. Each lock combo change edits the matching cache, and
 * mergeModel writes the caches back into the entity and form metadata maps when the designer
 * saves. Both field trees are stored under the same treeNode_cache key, so clicks, show-sub and
 * search read whichever tree was built last.
 */
package kd.bos.newdevportal.extensible;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.isv.ISVService;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.extensible.ExtElement;
import kd.bos.metadata.extensible.ExtLockTypeEnum;
import kd.bos.metadata.extensible.ExtensibleDao;
import kd.bos.metadata.extensible.Item;
import kd.bos.metadata.extensible.Prop;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.cardentry.CardEntryRowAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.rule.FormRule;
import kd.bos.metadata.list.CardRowPanelAp;
import kd.bos.metadata.list.ListGridViewAp;
import kd.bos.newdevportal.entity.AbstractEntityDesignerSubPagePlugin;
import kd.bos.newdevportal.page.BizObjectLayoutPageUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.service.metadata.design.DesignMetadataServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 业务对象扩展
 */
public class BusinessObjExtensiblePlugin extends AbstractEntityDesignerSubPagePlugin implements TreeNodeClickListener,
        TabSelectListener, RowClickEventListener, SearchEnterListener, EntryGridBindDataListener {

    /**
     * Keys of the header fields filled by initBasicInformation; the field keyed by KEY_CREATOR
     * receives the user's display name resolved by getUserNameById, not the raw modifier id.
     */
    private static final String KEY_NUMBER = "number";
    private static final String KEY_NAME = "name";
    private static final String KEY_MODEL_TYPE = "modeltype";
    private static final String KEY_CREATOR = "modifierid";
    private static final String KEY_ISV = "isv";
    private static final String KEY_BUSINESS_TYPE = "businesstype";
    /**
     * Unsuffixed keys drive the entity field tab (treeviewap, entryfield), and the keys ending in
     * 1 drive the field display tab (treeviewap1, entryfield1); showSubElement, setFieldExtControl
     * and afterDoOperation choose a column set by this suffix.
     */
    private static final String KEY_SHOW_SUB = "showsub";
    private static final String KEY_SHOW_SUB_1 = "showsub1";
    private static final String COMBO_LAYOUT = "layout";

    /**
     * Tree control keys; treeNodeClick also stores the key of the tree last clicked under
     * currentTreeViewKey so that synthetic click events know which grid to fill.
     */
    private static final String TREE_VIEW = "treeviewap";
    private static final String TREE_VIEW_1 = "treeviewap1";
    private static final String ENTRY_GROUP = "group";
    /**
     * Column keys of the two field grids; the lock combo column (extcontrolfield /
     * extcontrolfield1) is the one propertyChanged reacts to, the others are display-only values
     * written by loadEntry and loadFieldApEntry.
     */
    private static final String ENTRY_PROPERTY_NUMBER = "propertynumber";
    private static final String ENTRY_PROPERTY_NAME = "propertyname";
    private static final String ENTRY_ELEMENT_NAME = "elementname";
    private static final String ENTRY_EXT_CONTROL_FIELD = "extcontrolfield";
    private static final String ENTRY_EXT_EXPLAIN = "extexplain";
    private static final String ENTRY_EXT_EXPLAIN_1 = "extexplain1";
    private static final String ENTRY_EXT_CONTROL_RULE = "extcontrolrule";
    private static final String ENTRY_EXT_CONTROL_OTHER = "extcontrolother";
    private static final String ENTRY_ID = "id";
    private static final String ENTRY_ID_1 = "id1";
    private static final String ENTRY_GROUP_1 = "group1";
    private static final String ENTRY_PROPERTY_NUMBER_1 = "propertynumber1";
    private static final String ENTRY_PROPERTY_NAME_1 = "propertyname1";
    private static final String ENTRY_ELEMENT_NAME_1 = "elementname1";
    private static final String ENTRY_EXT_CONTROL_FIELD_1 = "extcontrolfield1";

    /**
     * Custom show parameter that carries the id of the entity being designed; the same id is used
     * to read both the entity and the form metadata.
     */
    private static final String ENTITY_ID = "entityId";
    private static final String ENTRY_ENTITY_FIELD = "entryfield";
    private static final String ENTRY_ENTITY_FIELD_1 = "entryfield1";
    private static final String ENTRY_ENTITY_BUSINESS_RULES = "entrybusinessrules";
    private static final String ENTRY_ENTITY_BUSINESS_OPERATION = "entrybusinessoper";
    private static final String ENTRY_ENTITY_OPERATION_PLUGINS = "entryoperplugins";
    private static final String ENTRY_ENTITY_PAGE_RULES = "entrypagerules";
    private static final String ENTRY_ENTITY_PLUGINS = "entryplugins";
    private static final String ENTRY_OTHER_CONFIG = "otherconfigentry";

    /**
     * Despite its name this key holds the id of the node whose properties the grid currently
     * shows: the tree builders set it to the root id, and every treeNodeClick overwrites it with
     * the clicked node id.
     */
    private static final String ROOT_ID_CACHE = "rootID_cache";
    /**
     * JSON list of Item, one per tree node id, whose Props pair a property name with its lock
     * type; both field grids read and write this single list.
     */
    private static final String FIELD_EXTENSIBLE_LIST_CACHE = "fieldExtensibleList_cache";
    /**
     * The other four lock caches: operations are keyed by operation id, page rules by layout id,
     * business rules and other config by the entity id in a single item.
     */
    private static final String LOCK_OPERATION_RELATED_CACHE = "lockOpRelated_cache";
    private static final String LOCK_BUSINESS_RULES_CACHE = "lockBusRules_cache";
    private static final String LOCK_PAGE_RULES_CACHE = "lockPageRules_cache";
    private static final String LOCK_OTHER_CONFIG_CACHE = "lockOtherConfig_cache";
    private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";
    private static final String SEARCH_AP = "searchap";
    private static final String SEARCH_AP_1 = "searchap1";
    /**
     * Lock combo value that means no explicit lock; choosing it removes the prop from the cache
     * instead of storing it, so the caches carry only explicit locks.
     */
    private static final String EXT_LOCK_TYPE_DEFAULTS = "defaults";
    /**
     * Used both as the checkbox field key and as the confirm callback id, which is how
     * confirmCallBack recognises the answer to the prompt raised by setEnableGlobalExtLimits.
     */
    private static final String ENABLE_GLOBAL_EXT_LIMITS = "enableglobalextlimits";

    //插件，操作
    private static final List<String> SPECIAL_PROPERTY = Arrays.asList("Plugins", "Operations");
    private static final Log LOG = LogFactory.getLog(BusinessObjExtensiblePlugin.class);

    /**
     * Registers the data-bind listeners that clear the remembered row whenever a field grid is
     * rebound, and the node-click listeners of both trees.
     */
    @Override
    public void initialize() {
        super.initialize();
        EntryGrid entryGrid = this.getControl(ENTRY_ENTITY_FIELD);
        entryGrid.addDataBindListener(this);
        EntryGrid entryGrid1 = this.getControl(ENTRY_ENTITY_FIELD_1);
        entryGrid1.addDataBindListener(this);
        TreeView treeView = this.getControl(TREE_VIEW);
        treeView.addTreeNodeClickListener(this);
        TreeView treeView1 = this.getControl(TREE_VIEW_1);
        treeView1.addTreeNodeClickListener(this);
    }

    /**
     * Wires both tab containers, both search boxes and row clicks on both field grids; row clicks
     * feed the fill-down handled in afterDoOperation.
     */
    @Override
    public void registerListener(EventObject e) {
        Tab entityTab = this.getControl("entitytabap");
        entityTab.addTabSelectListener(this);
        Tab layoutTab = this.getControl("layouttabap");
        layoutTab.addTabSelectListener(this);
        Search searchEdit = this.getControl(SEARCH_AP);
        searchEdit.addEnterListener(this);
        Search searchEdit1 = this.getControl(SEARCH_AP_1);
        searchEdit1.addEnterListener(this);
        EntryGrid grid = this.getControl(ENTRY_ENTITY_FIELD);
        grid.addRowClickListener(this);
        EntryGrid grid1 = this.getControl(ENTRY_ENTITY_FIELD_1);
        grid1.addRowClickListener(this);
    }

    /**
     * The caches must be filled before anything reads them, so initBusObjExtensible runs first;
     * the layout combo stays hidden until a non-entity business type is chosen.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        getModel().putContextVariable("MODEL_BOSENTRYSERVERFILTERSORT", true);
        initBusObjExtensible();
        initBasicInformation();
        this.getView().setVisible(Boolean.FALSE, "layout");
    }

    /**
     * Splits the saved ExtElements by their type string into one list per cache. If two elements
     * share a type, the one that comes later in the list replaces the earlier one.
     */
    private void initBusObjExtensible() {
        EntityMetadata entityMetadata = getEntityMetadata();
        String devType = entityMetadata.getDevType();
        // For dev type "2" the global-limits checkbox is hidden, though its saved value is still
        // loaded below.
        if ("2".equals(devType)) {
            this.getView().setVisible(false, ENABLE_GLOBAL_EXT_LIMITS);
        }
        // Loading the saved value is no user's change, so it asks for no confirmation.
        getModel().beginInit();
        getModel().setValue(ENABLE_GLOBAL_EXT_LIMITS, entityMetadata.isEnableGlobalExtLimits());
        getModel().endInit();
        // A null or empty element list leaves every list empty, so no cache is written and every
        // reader later falls back to no locks.
        List<ExtElement> bizExtElements = entityMetadata.getExtElements();
        List<Item> bizFieldExt = new ArrayList<>(10);
        List<Item> bizRuleExt = new ArrayList<>(10);
        List<Item> bizOpnExt = new ArrayList<>(10);
        List<Item> otherConfigExt = new ArrayList<>(10);
        if (bizExtElements != null && !bizExtElements.isEmpty()) {
            for (ExtElement extElement : bizExtElements) {
                String type = extElement.getType();
                List<Item> items = extElement.getItems();
                if ("Field".equals(type)) {
                    bizFieldExt = items;
                } else if ("BizRule".equals(type)) {
                    bizRuleExt = items;
                } else if ("Operation".equals(type)) {
                    bizOpnExt = items;
                } else if ("OtherConfig".equals(type)) {
                    otherConfigExt = items;
                }
            }
        }
        // Page-rule locks live on the form metadata rather than the entity metadata, and only
        // elements typed FormRule are read from it.
        FormMetadata formMetadata = getFormMetadata();
        List<ExtElement> formExtElements = formMetadata.getExtElements();
        List<Item> formRuleExt = new ArrayList<>(10);
        if (formExtElements != null && !formExtElements.isEmpty()) {
            for (ExtElement extElement : formExtElements) {
                if ("FormRule".equals(extElement.getType())) {
                    formRuleExt = extElement.getItems();
                }
            }
        }

        // Only non-empty lists are cached, and every reader treats a missing key as no locks, so
        // the caches of an earlier load are cleared first.
        for (String cacheKey : new String[]{FIELD_EXTENSIBLE_LIST_CACHE, LOCK_BUSINESS_RULES_CACHE,
                LOCK_OPERATION_RELATED_CACHE, LOCK_PAGE_RULES_CACHE, LOCK_OTHER_CONFIG_CACHE}) {
            getPageCache().remove(cacheKey);
        }
        // Each non-empty list is stored as JSON so that later requests, which keep no Java state
        // of their own, can rebuild the Item objects from the cache.
        if (bizFieldExt != null && !bizFieldExt.isEmpty()) {
            getPageCache().put(FIELD_EXTENSIBLE_LIST_CACHE, SerializationUtils.toJsonString(bizFieldExt));
        }
        if (bizRuleExt != null && !bizRuleExt.isEmpty()) {
            getPageCache().put(LOCK_BUSINESS_RULES_CACHE, SerializationUtils.toJsonString(bizRuleExt));
        }
        if (bizOpnExt != null && !bizOpnExt.isEmpty()) {
            getPageCache().put(LOCK_OPERATION_RELATED_CACHE, SerializationUtils.toJsonString(bizOpnExt));
        }
        if (formRuleExt != null && !formRuleExt.isEmpty()) {
            getPageCache().put(LOCK_PAGE_RULES_CACHE, SerializationUtils.toJsonString(formRuleExt));
        }
        if (otherConfigExt != null && !otherConfigExt.isEmpty()) {
            getPageCache().put(LOCK_OTHER_CONFIG_CACHE, SerializationUtils.toJsonString(otherConfigExt));
        }
    }

    /**
     * The field tree is built only after the model is bound. The element-name column is hidden
     * because single-node rows all belong to the clicked node; showSubElement shows it again when
     * rows of several nodes are listed.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initFieldTab();
        EntryGrid entryGrid = this.getControl(ENTRY_ENTITY_FIELD);
        entryGrid.setColumnProperty(ENTRY_ELEMENT_NAME, "vi", false);
    }

    /**
     * Dispatches on the changed field key; lock-combo edits update a cache, while business type,
     * layout and show-sub changes rebuild parts of the page.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first change set is read; the row object it returns supplies the id columns
        // (operationid, ruleid, configkey and the like) that the handlers below use.
        DynamicObject dataEntity = e.getChangeSet()[0].getDataEntity();
        String changedPropertyName = e.getProperty().getName();
        switch (changedPropertyName) {
            case "parameter":
            case "validation":
            case "permission":
            case "serverservice":
            case "operationprompt":
            case "writeoperationlog":
            case "recordoperationreason":
            case "refreshfieldsafterop":
            case "network":
            case "repetition": // 操作属性扩展权限变更
                // Each of these ten operation columns is its own lock combo, and the column key
                // doubles as the prop id stored in the operation cache.
                isExtendOperationServerChanged(dataEntity, changedPropertyName);
                break;
            case "extcontrolrule3": // 页面规则扩展权限变更
                isExtendPageRuleChanged(dataEntity);
                break;
            case KEY_BUSINESS_TYPE: // 业务类型变更
                // The new value decides whether the page shows the entity field tree or the
                // display tree and layout combo.
                initTreeAndLayoutCombo((String) e.getChangeSet()[0].getNewValue());
                break;
            case COMBO_LAYOUT: // 布局下拉列表变更
                // Choosing a layout reloads every layout-dependent grid: page rules, form plugins
                // and the display field tree.
                String layoutId = (String) getModel().getValue(COMBO_LAYOUT);
                loadPageRule(layoutId);
                loadPluginManage(layoutId);
                initFieldApTab(layoutId);
                break;
            case KEY_SHOW_SUB:
            case KEY_SHOW_SUB_1:
                showSubElement((Boolean) e.getChangeSet()[0].getNewValue(), changedPropertyName);
                break;
            case ENTRY_EXT_CONTROL_FIELD: // 字段扩展权限变更
            case ENTRY_EXT_CONTROL_FIELD_1:
                // Both field grids share one handler; the changed key tells it which set of id and
                // number columns to read.
                setFieldExtControl(dataEntity, changedPropertyName);
                break;
            case ENTRY_EXT_CONTROL_RULE: // 业务规则扩展权限变更
                setBizRuleExtControl(dataEntity);
                break;
            case ENABLE_GLOBAL_EXT_LIMITS: // 启用全局扩展权限限制变更
                // Unchecking needs no prompt; checking raises a confirmation whose answer arrives
                // in confirmCallBack.
                setEnableGlobalExtLimits((Boolean) e.getChangeSet()[0].getNewValue());
                break;
            case ENTRY_EXT_CONTROL_OTHER: // 其他扩展权限变更
                isExtendOtherConfigChanged(dataEntity);
                break;
            default:
                break;
        }
    }

    /**
     * 设置启用全局扩展权限限制
     *
     * @param globalExtLimits: true 开启全局扩展权限限制，false 关闭全局扩展权限限制
     */
    private void setEnableGlobalExtLimits(boolean globalExtLimits) {
        if (globalExtLimits) {
            this.getView().showConfirm(
                    ResManager.loadKDString("启用后，将会对当前对象的扩展属性进行限制，确认开启吗？", "BusinessObjExtensiblePlugin_3",
                            BOS_DEVPORTAL_NEW_PLUGIN, new Object[0]),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener(ENABLE_GLOBAL_EXT_LIMITS));
        }
    }

    /**
     * Any answer other than Yes sets the checkbox back to false; that change re-enters
     * propertyChanged with false, which raises no new prompt.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageboxclosedevent) {
        super.confirmCallBack(messageboxclosedevent);
        if (ENABLE_GLOBAL_EXT_LIMITS.equals(messageboxclosedevent.getCallBackId())) {
            if (MessageBoxResult.Yes != messageboxclosedevent.getResult()) {
                getModel().setValue(ENABLE_GLOBAL_EXT_LIMITS, false);
            }
        }
    }

    /**
     * 显示子节点属性内容在扩展配置节点列表中
     *
     * @param isShow: true 显示子节点属性内容，false 隐藏子节点属性内容
     */
    private void showSubElement(boolean isShow, String changedPropertyName) {
        String entryKey = ENTRY_ENTITY_FIELD;
        String entryFieldKey = ENTRY_ELEMENT_NAME;
        if (KEY_SHOW_SUB_1.equals(changedPropertyName)) {
            entryKey = ENTRY_ENTITY_FIELD_1;
            entryFieldKey = ENTRY_ELEMENT_NAME_1;
        }
        EntryGrid entryGrid = this.getControl(entryKey);
        if (isShow) {
            loadSubNodeProperties(changedPropertyName);
            entryGrid.setColumnProperty(entryFieldKey, "vi", true);
        } else {
            String treeNodeCache = getPageCache().get("treeNode_cache");
            TreeNode node = SerializationUtils.fromJsonString(treeNodeCache, TreeNode.class);
            String currentNodeId = getPageCache().get(ROOT_ID_CACHE);
            TreeNode curTreeNode = node.getTreeNode(currentNodeId, 16);
            // The event's source is a TreeNode, not a TreeView, so treeNodeClick falls back to the
            // tree key saved in currentTreeViewKey when it decides which grid to fill.
            treeNodeClick(new TreeNodeEvent(curTreeNode, curTreeNode.getParentid(), curTreeNode.getId()));
            entryGrid.setColumnProperty(entryFieldKey, "vi", false);
        }
    }


    /**
     * The show-sub key picks which node data is matched against the domain model: the entity class
     * name for the field tab, or the control class name for the display tab. A node without
     * children leaves the grid as it was.
     */
    private void loadSubNodeProperties(String type) {
        String fieldType = "nodeEntity";
        if (KEY_SHOW_SUB_1.equals(type)) {
            fieldType = "nodeAp";
        }
        String treeNodeCache = getPageCache().get("treeNode_cache");
        TreeNode node = SerializationUtils.fromJsonString(treeNodeCache, TreeNode.class);
        String currentNodeId = getPageCache().get(ROOT_ID_CACHE);
        // The current node comes from ROOT_ID_CACHE, which holds the last clicked node, so the
        // listing starts from that node rather than from the tree root.
        TreeNode curTreeNode = node.getTreeNode(currentNodeId, 16);

        List<TreeNode> children = curTreeNode.getChildren();
        if (children != null && !children.isEmpty()) {
            List<TreeNode> allChildren = getChildrenNode(curTreeNode);
            // The node itself comes first, then its descendants in the depth-first order of
            // getChildrenNode, so the rows of each node stay together.
            List<TreeNode> selfAndChildren = new ArrayList<>(10);
            selfAndChildren.add(curTreeNode);
            selfAndChildren.addAll(allChildren);
            List<LinkedHashMap<String, Object>> selfAndAllChildrenNodeProp = new ArrayList<>(10);
            Map<String, Object> entity = getExtControlDomainModel();
            for (TreeNode childrenNode : selfAndChildren) {
                String parentNodeType = "";
                // A root node has a blank parent id and keeps an empty parent type; a parent id
                // missing from the tree falls back to BillFormAp.
                if (StringUtils.isNotBlank(childrenNode.getParentid())) {
                    TreeNode treeNode = node.getTreeNode(childrenNode.getParentid(), 16);
                    if (treeNode != null) {
                        Map<String, String> nodeData = (Map<String, String>) treeNode.getData();
                        parentNodeType = nodeData.get(fieldType);
                    } else {
                        parentNodeType = "BillFormAp";
                    }
                }
                List<LinkedHashMap<String, Object>> childrenNodeProp = getPropertyByField(
                        ((Map<String, String>) childrenNode.getData()).get(fieldType), parentNodeType, childrenNode, entity);
                selfAndAllChildrenNodeProp.addAll(childrenNodeProp);
            }
            // Rows go to the grid that belongs to the show-sub checkbox that was ticked.
            if (KEY_SHOW_SUB.equals(type)) {
                loadEntry(selfAndAllChildrenNodeProp);
            } else if (KEY_SHOW_SUB_1.equals(type)) {
                loadFieldApEntry(selfAndAllChildrenNodeProp);
            }
        }
    }

    /**
     * 通过树结构递归获取所有子节点
     *
     * @return List<TreeNode> 所有树结构节点列表
     */
    private List<TreeNode> getChildrenNode(TreeNode curNode) {
        List<TreeNode> childrenNodes = new ArrayList<>();
        if (curNode == null || curNode.getChildren() == null) {
            return childrenNodes;
        } else {
            for (TreeNode childrenNode : curNode.getChildren()) {
                childrenNodes.add(childrenNode);
                List<TreeNode> subChildrenNodes = getChildrenNode(childrenNode);
                if (!subChildrenNodes.isEmpty()) {
                    childrenNodes.addAll(subChildrenNodes);
                }
            }
        }
        return childrenNodes;
    }

    /**
     * 初始化树结构和布局下拉列表
     */
    private void initTreeAndLayoutCombo(String newValue) {
        // 业务类型为实体时只加载字段树并隐藏布局下拉列表
        if ("entity".equals(newValue)) {
            initFieldTab();
            getView().setVisible(Boolean.FALSE, COMBO_LAYOUT);
        } else {
            String entityId = (String) this.getView().getFormShowParameter().getCustomParam("entityId");
            initFieldApTab(entityId);
            // Dev type "2" skips the layout query, so the combo keeps whatever visibility it had.
            if (!"2".equals(getEntityMetadata().getDevType())) {
                List<Map<String, Object>> layoutList = getLayoutByEntityId(entityId);
                // 布局多于一个时显示布局下拉列表
                if (layoutList.size() > 1) {
                    getView().setVisible(Boolean.TRUE, COMBO_LAYOUT);
                    createLayoutSelectBox(layoutList);
                }
            }
            // With only one layout the combo gets no items from createLayoutSelectBox in this
            // call, but its value is still set to the entity id, and the page-rule and plugin
            // loaders read that value.
            getModel().beginInit();
            getModel().setValue(COMBO_LAYOUT, entityId);
            getModel().endInit();
            getView().updateView(COMBO_LAYOUT);

        }
    }

    /**
     * Lists the layout forms of an entity: only ids returned by getExtFormIds, three form model
     * types, an ftype other than "2" and the current ISV. Each row becomes a map of number, name
     * and id.
     */
    private List<Map<String, Object>> getLayoutByEntityId(String entityId) {
        List<String> refFormIds = BizObjectLayoutPageUtils.getExtFormIds(entityId);
        String isv = ISVService.getISVInfo().getId();

        SqlBuilder builder = new SqlBuilder();
        // The locale is bound inside the left join's ON clause, so a form without a translation
        // for the current language is still returned, with a null name.
        builder.append(
                "select t1.fnumber, t1.fid, t2.fname from t_meta_formdesign t1 left join t_meta_formdesign_l t2 on " +
                        "t1.fid=t2.fid and t2.flocaleid = ? where ", new SqlParameter(":flocaleid", Types.VARCHAR, Lang.get().toString()))
                .appendIn("t1.fmodeltype", new String[]{"BillFormModel", "BaseFormModel", "MobileBillFormModel"}) // 筛选表单模型类型
                .append(" and t1.ftype != ? ", new SqlParameter(":ftype", Types.VARCHAR, "2"))
                .append("and").appendIn("t1.fid", refFormIds.toArray())
                .append(" and t1.fisv = ? ", new SqlParameter(":fisv", Types.VARCHAR, isv));
        // 通过实体 id 查询布局下拉列表
        return DB.query(DBRoute.meta, builder, rs -> {
            List<Map<String, Object>> list = new ArrayList<>(10);
            Map<String, Object> map;
            while (rs.next()) {
                map = new HashMap<>(7);
                map.put("number", rs.getString(1));
                String name = rs.getString(3);
                // A blank localized name falls back to the form number, so the combo caption is
                // never empty.
                if (StringUtils.isBlank(name)) {
                    name = rs.getString(1);
                }
                map.put("name", name);
                map.put("id", rs.getString(2));
                list.add(map);
            }
            return list;
        });
    }

    /**
     * Each combo item shows "name (number)" and stores the form id as its value; a layout named
     * Order with number ord_01 appears as "Order (ord_01)".
     */
    private void createLayoutSelectBox(List<Map<String, Object>> layoutList) {
        List<ComboItem> comboItems = new ArrayList<>(layoutList.size());
        for (Map<String, Object> layout : layoutList) {
            String id = (String) layout.get("id");
            LocaleString name = new LocaleString(layout.get("name") + " (" + layout.get("number") + ")");
            comboItems.add(new ComboItem(name, id));
        }
        ComboEdit editor = this.getView().getControl(COMBO_LAYOUT);
        editor.setComboItems(comboItems);
    }

    /**
     * 操作属性扩展权限变更处理
     * 1、更新缓存中对应的操作的属性扩展权限
     */
    private void isExtendOperationServerChanged(DynamicObject dataEntity, String changedPropertyName) {
        String controlType = dataEntity.getString(changedPropertyName);
        Prop prop = new Prop();
        prop.setId(changedPropertyName);
        // The combo value, defaults included, goes straight to ExtLockTypeEnum.valueOf, so each
        // combo value must match a constant name or valueOf throws IllegalArgumentException.
        prop.setLockType(ExtLockTypeEnum.valueOf(controlType));

        List<Prop> props = new ArrayList<>(10);
        Item item = new Item();
        List<Item> items = new ArrayList<>(10);
        // 当前操作id
        String opnId = dataEntity.getString("operationid");
        String s = getPageCache().get(LOCK_OPERATION_RELATED_CACHE);
        // 缓存中没有则添加
        if (StringUtils.isBlank(s)) {
            props.add(prop);
            item.setId(opnId);
            item.setProps(props);
            items.add(item);
        } else {
            items = SerializationUtils.fromJsonStringToList(s, Item.class);
            // props becomes a reference to the list inside the cached item, so the in-place edits
            // below change items directly before it is serialised.
            for (Item item1 : items) {
                if (opnId.equals(item1.getId())) {
                    props = item1.getProps();
                }
            }
            // No props found for this operation, so a new item carrying only this prop is
            // appended.
            if (props == null || props.isEmpty()) {
                if (props == null) {
                    props = new ArrayList<>(10);
                }
                props.add(prop);
                item.setId(opnId);
                item.setProps(props);
                items.add(item);
            } else {
                if (!EXT_LOCK_TYPE_DEFAULTS.equals(controlType)) {
                    // 当前属性在控制属性中是否有变更过
                    boolean isUpdate = false;
                    for (Prop p : props) {
                        if (prop.getId().equals(p.getId())) {
                            p.setLockType(prop.getLockType());
                            isUpdate = true;
                        }
                    }
                    if (!isUpdate) {
                        props.add(prop);
                    }
                } else {
                    // Dropping the empty operation entry keeps the cache limited to operations
                    // that still carry locks, which is what mergeModel relies on when deciding
                    // whether to write the Operation element.
                    props.removeIf(p -> p.getId().equals(changedPropertyName));
                    if (props.isEmpty()) {
                        items.removeIf(i -> i.getId().equals(opnId));
                    }
                }
            }
        }
        getPageCache().put(LOCK_OPERATION_RELATED_CACHE, SerializationUtils.toJsonString(items));
    }

    /**
     * 页面规则扩展权限变更
     * 1、更新缓存
     */
    private void isExtendPageRuleChanged(DynamicObject dataEntity) {
        String ruleId = dataEntity.getString("ruleid2");
        String controlType = dataEntity.getString("extcontrolrule3");
        Prop prop = new Prop();
        prop.setId(ruleId);
        prop.setLockType(ExtLockTypeEnum.valueOf(controlType));

        List<Prop> props = new ArrayList<>(10);
        Item item = new Item();
        List<Item> items = new ArrayList<>(10);
        // 当前下拉布局id
        String layoutId = (String) getModel().getValue(COMBO_LAYOUT);
        // 如果下拉布局id 和实体id 一致，就把布局id改为根布局id
        String entityId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
        if (entityId.equals(layoutId)) {
            layoutId = getPageCache().get("mainEntity_pkId");
        }

        String s = getPageCache().get(LOCK_PAGE_RULES_CACHE);
        // Unlike most handlers this one tests for a blank string, so an empty cached value also
        // counts as no locks.
        if (StringUtils.isNotBlank(s)) {
            items = SerializationUtils.fromJsonStringToList(s, Item.class);
        }
        if (!EXT_LOCK_TYPE_DEFAULTS.equals(controlType)) {
            if (items == null || items.isEmpty()) {
                props.add(prop);
                if (items == null) {
                    items = new ArrayList<>(10);
                }
                item.setId(layoutId);
                item.setProps(props);
                items.add(item);
            } else {
                // While collecting ids, props is pointed at the existing item's list for this
                // layout, if there is one.
                List<String> itemIds = new ArrayList<>(items.size());
                for (Item item1 : items) {
                    itemIds.add(item1.getId());
                    if (item1.getId().equals(layoutId)) {
                        props = item1.getProps();
                    }
                }
                // For a layout without an item, the prop is added to the fresh list and a new item
                // is created. The loop below then finds that same prop and sets isUpdate, so it is
                // not added twice.
                if (!itemIds.contains(layoutId)) {
                    props.add(prop);
                    item.setId(layoutId);
                    item.setProps(props);
                    items.add(item);
                }
                boolean isUpdate = false;
                if (!props.isEmpty()) {
                    for (Prop p : props) {
                        if (prop.getId().equals(p.getId())) {
                            p.setLockType(prop.getLockType());
                            isUpdate = true;
                        }
                    }
                }
                // Reached only when the layout's item exists but lacks this rule; the prop is
                // appended and the list reassigned to that item.
                if (!isUpdate) {
                    props.add(prop);
                    for (Item item1 : items) {
                        if (item1.getId().equals(layoutId)) {
                            item1.setProps(props);
                        }
                    }
                }
            }
        } else {
            // defaults removes this rule's prop from the current layout's item and then drops the
            // item if no props remain.
            String finalLayoutId = layoutId;
            items.stream().forEach(i -> {
                if (i.getId().equals(finalLayoutId)) {
                    i.getProps().removeIf(p -> ruleId.equals(p.getId()));
                }
            });
            String id = "";
            List<Prop> propList = new ArrayList<>(10);
            for (int i = 0; i < items.size(); i++) {
                id = items.get(i).getId();
                if (id.equals(layoutId)) {
                    propList = items.get(i).getProps();
                }
            }
            if (propList.isEmpty()) {
                items.removeIf(i -> i.getId().equals(finalLayoutId));
            }
        }
        getPageCache().put(LOCK_PAGE_RULES_CACHE, SerializationUtils.toJsonString(items));
    }

    /**
     * 业务规则扩展权限变更
     * 1、更新缓存
     */
    private void setBizRuleExtControl(DynamicObject dataEntity) {
        Prop prop = new Prop();
        String ruleId = dataEntity.getString("ruleid");
        String controlType = dataEntity.getString(ENTRY_EXT_CONTROL_RULE);
        prop.setId(ruleId);
        prop.setLockType(ExtLockTypeEnum.valueOf(controlType));

        List<Prop> props = new ArrayList<>(10);
        Item item = new Item();
        List<Item> items = new ArrayList<>(10);
        String entityId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);

        String cache = getPageCache().get(LOCK_BUSINESS_RULES_CACHE);
        // A missing cache key leaves the list empty, so the first non-default choice creates the
        // single entity item.
        if (cache != null) {
            items = SerializationUtils.fromJsonStringToList(cache, Item.class);
        }
        if (!EXT_LOCK_TYPE_DEFAULTS.equals(controlType)) {
            if (items == null || items.isEmpty()) {
                props.add(prop);
                if (items == null) {
                    items = new ArrayList<>(10);
                }
                item.setId(entityId);
                item.setProps(props);
                items.add(item);
            } else {
                // 当前规则是否有变更过属性扩展权限
                boolean isUpdate = false;
                // Updates the lock of a rule that is already listed; otherwise the rule is
                // appended to the first item's props.
                for (Prop p : items.get(0).getProps()) {
                    if (prop.getId().equals(p.getId())) {
                        p.setLockType(prop.getLockType());
                        isUpdate = true;
                    }
                }
                if (!isUpdate) {
                    items.get(0).getProps().add(prop);
                }
            }
        } else {
            // defaults removes the rule and drops the entity item once its props are empty, so
            // mergeModel then writes no BizRule element.
            items.get(0).getProps().removeIf(p -> p.getId().equals(ruleId));
            props = items.get(0).getProps();
            if (props.isEmpty()) {
                items.removeIf(i -> i.getId().equals(entityId));
            }
        }
        getPageCache().put(LOCK_BUSINESS_RULES_CACHE, SerializationUtils.toJsonString(items));
    }

    /**
     * 字段扩展权限变更
     */
    private void setFieldExtControl(DynamicObject dataEntity, String type) {
        String number = ENTRY_PROPERTY_NUMBER;
        String id = ENTRY_ID;
        if (ENTRY_EXT_CONTROL_FIELD_1.equals(type)) {
            number = ENTRY_PROPERTY_NUMBER_1;
            id = ENTRY_ID_1;
        }
        List<Item> fieldExtensibleList = new ArrayList<>(10);
        String cache = getPageCache().get(FIELD_EXTENSIBLE_LIST_CACHE);
        if (cache != null) {
            fieldExtensibleList = SerializationUtils.fromJsonStringToList(cache, Item.class);
        }
        Prop prop = new Prop();
        String propertyNumber = dataEntity.getString(number);
        String fieldId = dataEntity.getString(id);
        String controlType = dataEntity.getString(type);
        if (!EXT_LOCK_TYPE_DEFAULTS.equals(controlType)) {
            boolean isSetFieldProperty = true;
            prop.setId(propertyNumber);
            prop.setLockType(ExtLockTypeEnum.valueOf(controlType));
            // If the field already has an item, the prop is updated or appended and
            // isSetFieldProperty is cleared; otherwise a new item holding just this prop is added
            // below.
            for (Item field : fieldExtensibleList) {
                if (fieldId.equals(field.getId())) {
                    boolean isUpdate = false;
                    for (Prop p : field.getProps()) {
                        if (prop.getId().equals(p.getId())) {
                            // 当前属性在控制属性中是否有变更过
                            p.setLockType(prop.getLockType());
                            isUpdate = true;
                        }
                    }
                    if (!isUpdate) {
                        field.getProps().add(prop);
                    }
                    isSetFieldProperty = false;
                }
            }
            if (isSetFieldProperty) {
                Item fieldExtensible = new Item();
                List<Prop> propList = new ArrayList<>(1);
                propList.add(prop);
                fieldExtensible.setId(fieldId);
                fieldExtensible.setProps(propList);
                fieldExtensibleList.add(fieldExtensible);
            }
        } else {
            // defaults removes the property from its field, and the second pass drops every field
            // left without props, not only the one edited.
            for (Item field : fieldExtensibleList) {
                if (fieldId.equals(field.getId())) {
                    field.getProps().removeIf(item -> propertyNumber.equals(item.getId()));
                }
            }
            fieldExtensibleList.removeIf(item -> item.getProps().isEmpty());
        }
        getPageCache().put(FIELD_EXTENSIBLE_LIST_CACHE, SerializationUtils.toJsonString(fieldExtensibleList));
    }

    /**
     * 其他扩展权限变更
     */
    private void isExtendOtherConfigChanged(DynamicObject dataEntity) {
        String s = getPageCache().get(LOCK_OTHER_CONFIG_CACHE);
        List<Item> items = new ArrayList<>(10);
        if (StringUtils.isNotBlank(s)) {
            items = SerializationUtils.fromJsonStringToList(s, Item.class);
        }
        Prop prop = new Prop();
        // The prop id comes from the configkey column, which loadOtherConfig fills with
        // PermPublishApp.
        prop.setId(dataEntity.getString("configkey"));
        prop.setLockType(ExtLockTypeEnum.valueOf(dataEntity.getString(ENTRY_EXT_CONTROL_OTHER)));

        List<Prop> props = new ArrayList<>(10);
        Item item = new Item();
        String entityId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);

        String controlType = dataEntity.getString(ENTRY_EXT_CONTROL_OTHER);
        if (!EXT_LOCK_TYPE_DEFAULTS.equals(controlType)) {
            if (items == null || items.isEmpty()) {
                props.add(prop);
                if (items == null) {
                    items = new ArrayList<>(10);
                }
                item.setId(entityId);
                item.setProps(props);
                items.add(item);
            } else {
                // 当前规则是否有变更过属性扩展权限
                boolean isUpdate = false;
                for (Prop p : items.get(0).getProps()) {
                    if (prop.getId().equals(p.getId())) {
                        p.setLockType(prop.getLockType());
                        isUpdate = true;
                    }
                }
                if (!isUpdate) {
                    items.get(0).getProps().add(prop);
                }
            }
        } else {
            items.get(0).getProps().removeIf(p -> p.getId().equals("PermPublishApp"));
            props = items.get(0).getProps();
            if (props.isEmpty()) {
                items.removeIf(i -> i.getId().equals(entityId));
            }
        }
        getPageCache().put(LOCK_OTHER_CONFIG_CACHE, SerializationUtils.toJsonString(items));
    }

    /**
     * 加载基本信息
     */
    private void initBasicInformation() {
        String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
        // 主实体Id（非页面Id）
        DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta",
                "id,number,name,isv,modeltype,modifierid", new QFilter[]{new QFilter("id", "=", id)});
        String number = object.getString("number");
        String name = object.getString("name");
        String type = object.getString("modeltype");
        String creatorId = object.getString("modifierid");
        // The modifier id is turned into a user name before it is shown, so the header shows a
        // name rather than a number.
        String userName = getUserNameById(creatorId);
        String isv = object.getString("isv");
        getModel().setValue(KEY_NUMBER, number);
        getModel().setValue(KEY_NAME, name);
        getModel().setValue(KEY_MODEL_TYPE, type);
        getModel().setValue(KEY_ISV, isv);
        getModel().setValue(KEY_CREATOR, userName);
    }

    /**
     * 通过用户Id 获取用户名称
     */
    private String getUserNameById(String id) {
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":fid", Types.BIGINT, id);
        String sql = "select ftruename from t_SEC_User where fid =?";
        return DB.query(DBRoute.basedata, sql, params, rs -> {
            if (rs.next()) {
                return rs.getString(1);
            }
            return "";
        });
    }

    /**
     * 初始化字段扩展配置节点树
     */
    private void initFieldTab() {
        getTreeNode();
    }

    /**
     * Builds the entity field tree. The root is the main entity, with its pk id as node id;
     * first-level entity items hang under it and nested items under their parents. Each node's
     * data carries the simple class names of the entity item and of its form control, which
     * getPropertyByField matches against the domain model.
     */
    private TreeNode getTreeNode() {
        String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);
        MainEntity rootEntity = entityMetadata.getRootEntity();
        String fieldId = rootEntity.getPkId();
        String formPkId = ((FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form)).getRootAp().getPkId();
        // Stores the form root control id as mainEntity_pkId; the page-rule handlers use it as the
        // lock key of the entity's own layout.
        getPageCache().put("mainEntity_pkId", formPkId);
        String rootEntityType = rootEntity.getClass().getSimpleName();
        String rootFormApType = formMetadata.getRootAp().getClass().getSimpleName();
        // Must be set before addEntityElement runs, because that method reads this key as the
        // parent id of every first-level node.
        getPageCache().put(ROOT_ID_CACHE, fieldId);
        String rootEntityName = rootEntity.getName().toString();
        String rootEntityNumber = rootEntity.getKey();
        Map<String, String> treeNodeData = new HashMap<>(2);
        treeNodeData.put("nodeEntity", rootEntityType);
        treeNodeData.put("nodeAp", rootFormApType);

        // 根结点
        TreeNode root = new TreeNode();
        root.setId(fieldId);
        root.setData(treeNodeData);
        root.setText(rootEntityName + "(" + rootEntityNumber + ")");
        root.setParentid("");
        root.setIsOpened(true);
        if ("2".equals(formMetadata.getDevType())) {
            root.setDisabled(true);
        }

        List<EntityItem<?>> metadataItems = entityMetadata.getItems();
        Set<EntityItem<?>> entityElements = new HashSet<>(10);
        Set<EntityItem<?>> entryElements = new HashSet<>(10);
        // The root entity is skipped by key. Items with an empty parent id become first-level
        // nodes, all others nested nodes.
        for (EntityItem<?> metadataItem : metadataItems) {
            if (rootEntityNumber.equals(metadataItem.getKey())) {
                continue;
            }
            // 一级节点
            if ("".equals(metadataItem.getParentId())) {
                entityElements.add(metadataItem);
            } else {
                // 二级节点
                entryElements.add(metadataItem);
            }
        }

        Map<String, TreeNode> allNodes = new LinkedHashMap<>(16);
        addEntityElement(allNodes, entityElements, formMetadata);
        addEntryElement(allNodes, entryElements, formMetadata);
        // allNodes holds the first-level nodes sorted by index, then the nested ones sorted by
        // index, so children are attached in index order. A node whose parent was never built,
        // because it was skipped or missing, hangs under the root.
        for (TreeNode node : allNodes.values()) {
            TreeNode parentNode = allNodes.get(node.getParentid());
            if (parentNode != null) {
                parentNode.addChild(node);
            } else {
                root.addChild(node);
            }
        }
        // The tree is cached as JSON because later requests rebuild it from here. Clicks, show-sub
        // and search all read treeNodeCache.
        getPageCache().put("treeNode_cache", SerializationUtils.toJsonString(root));

        TreeView tree = this.getView().getControl(TREE_VIEW);
        tree.deleteAllNodes();
        tree.addNode(root);
        // In dev type "2" the root is disabled and the first child is selected instead.
        // treeNodeClick with a parent id and a node id fires the click listener, which fills the
        // grid.
        if ("2".equals(formMetadata.getDevType())) {
            // 开发类型是二开，则默认选中第一个子节点
            List<TreeNode> children = root.getChildren();
            if (children != null && !children.isEmpty()) {
                tree.focusNode(children.get(0));
                tree.treeNodeClick(fieldId, children.get(0).getId());
            }
        } else {
            // 默认选中根节点
            tree.focusNode(root);
            tree.treeNodeClick("", fieldId);
        }
        tree.updateNode(root);
        return root;
    }

    /**
     * Turns first-level entity items into nodes in index order. Items without a matching form
     * control are logged and skipped, and in dev type "2" inherited controls are skipped as well.
     */
    private void addEntityElement(Map<String, TreeNode> allNodes, Set<EntityItem<?>> entityElements,
                                  FormMetadata formMetadata) {
        if (entityElements == null || entityElements.isEmpty()) {
            return;
        }
        List<EntityItem<?>> sortSet = entityElements.stream().sorted(Comparator.comparing(EntityItem::getIndex))
                .collect(Collectors.toList());
        for (EntityItem<?> entityItem : sortSet) {
            String id = entityItem.getId();
            ControlAp<?> item = formMetadata.getItem(id);
            if (item == null) {
                LOG.info("实体字段 {} 在对应表单元数据中找不到", entityItem.getKey());
                continue;
            }

            if ("2".equals(formMetadata.getDevType())) {
                if (item.isInherit()) {
                    continue;
                }
            }

            String entityType = entityItem.getClass().getSimpleName();
            String formApType = item.getClass().getSimpleName();
            Map<String, String> treeNodeData = new HashMap<>(2);
            treeNodeData.put("nodeEntity", entityType);
            treeNodeData.put("nodeAp", formApType);
            TreeNode node = new TreeNode();
            node.setId(id);
            node.setData(treeNodeData);
            node.setText(entityItem.getName().toString() + "(" + entityItem.getKey() + ")");
            // Parent id is the root id saved in ROOT_ID_CACHE by getTreeNode just before this
            // call.
            node.setParentid(getPageCache().get(ROOT_ID_CACHE));
            allNodes.put(node.getId(), node);
        }
    }

    /**
     * Same as addEntityElement except that each node keeps its item's own parent id; linking in
     * getTreeNode later attaches it to that parent, or to the root when the parent is absent.
     */
    private void addEntryElement(Map<String, TreeNode> allNodes, Set<EntityItem<?>> entryElements,
                                 FormMetadata formMetadata) {
        if (entryElements == null || entryElements.isEmpty()) {
            return;
        }
        List<EntityItem<?>> sortSet = entryElements.stream().sorted(Comparator.comparing(EntityItem::getIndex))
                .collect(Collectors.toList());
        for (EntityItem<?> entityItem : sortSet) {

            String id = entityItem.getId();
            ControlAp<?> item = formMetadata.getItem(id);
            if (item == null) {
                LOG.info("实体字段 {} 在对应表单元数据中找不到", entityItem.getKey());
                continue;
            }

            if ("2".equals(formMetadata.getDevType())) {
                if (item.isInherit()) {
                    continue;
                }
            }

            String entityType = entityItem.getClass().getSimpleName();
            String formApType = item.getClass().getSimpleName();
            Map<String, String> treeNodeData = new HashMap<>(2);
            treeNodeData.put("nodeEntity", entityType);
            treeNodeData.put("nodeAp", formApType);
            TreeNode node = new TreeNode();
            node.setId(id);
            node.setData(treeNodeData);
            node.setText(entityItem.getName().toString() + "(" + entityItem.getKey() + ")");
            node.setParentid(entityItem.getParentId());
            allNodes.put(node.getId(), node);
        }

    }

    /**
     * 初始化字段显示扩展配置节点树
     */
    private void initFieldApTab(String layoutId) {
        String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
        if (id == null || id.equals(layoutId)) {
            this.getView().setVisible(true, "fieldap");
        } else {
            this.getView().setVisible(false, "fieldap");
            return;
        }

        getOutlineTreeNode(layoutId);
        EntryGrid entryGrid = this.getControl(ENTRY_ENTITY_FIELD_1);
        entryGrid.setColumnProperty(ENTRY_ELEMENT_NAME_1, "vi", false);
    }

    /**
     * Mirrors getTreeNode but walks the form controls of the given layout into treeviewap1. Entity
     * metadata is read only to name the root and to look up entity classes for the node data.
     */
    private TreeNode getOutlineTreeNode(String layoutId) {
        String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
        // 自定义布局 id
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(layoutId, MetaCategory.Form);
        // 实体 id
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);

        MainEntity rootEntity = entityMetadata.getRootEntity();
        String fieldId = rootEntity.getPkId();
        String formPkId = ((FormMetadata) MetadataDao.readMeta(layoutId, MetaCategory.Form)).getRootAp().getPkId();
        getPageCache().put("mainEntity_pkId", formPkId);
        String rootEntityType = rootEntity.getClass().getSimpleName();
        String rootFormApType = formMetadata.getRootAp().getClass().getSimpleName();
        getPageCache().put(ROOT_ID_CACHE, fieldId);
        String rootEntityName = rootEntity.getName().toString();
        String rootEntityNumber = rootEntity.getKey();
        // When the layout is not the entity's own form, the root takes the layout's root control
        // id, name and key instead of the entity's.
        if (StringUtils.isNotBlank(id) && !id.equals(layoutId)) {
            fieldId = formPkId;
            rootEntityName = formMetadata.getName().toString();
            rootEntityNumber = formMetadata.getKey();
        }

        Map<String, String> treeNodeData = new HashMap<>(2);
        treeNodeData.put("nodeEntity", rootEntityType);
        treeNodeData.put("nodeAp", rootFormApType);

        // 根结点
        TreeNode root = new TreeNode();
        root.setId(fieldId);
        root.setData(treeNodeData);
        root.setText(rootEntityName + "(" + rootEntityNumber + ")");
        root.setParentid("");
        root.setIsOpened(true);
        if ("2".equals(formMetadata.getDevType())) {
            root.setDisabled(true);
        }

        List<ControlAp<?>> metadataItems = formMetadata.getItems();
        Set<ControlAp<?>> entityElements = new HashSet<>(10);
        Set<ControlAp<?>> entryElements = new HashSet<>(10);
        // Controls are split by parent id exactly as in getTreeNode, and the control whose key
        // equals the root entity's key is skipped.
        for (ControlAp<?> metadataItem : metadataItems) {
            if (rootEntityNumber.equals(metadataItem.getKey())) {
                continue;
            }
            // 一级节点
            if ("".equals(metadataItem.getParentId())) {
                entityElements.add(metadataItem);
            } else {
                // 二级节点
                entryElements.add(metadataItem);
            }
        }

        Map<String, TreeNode> allNodes = new LinkedHashMap<>(16);
        addFormElement(allNodes, entityElements, entityMetadata);
        addFormEntryElement(allNodes, entryElements, entityMetadata);
        for (TreeNode node : allNodes.values()) {
            TreeNode parentNode = allNodes.get(node.getParentid());
            if (parentNode != null) {
                parentNode.addChild(node);
            } else {
                root.addChild(node);
            }
        }
        // Overwrites any entity tree stored earlier by getTreeNode under the same key, so later
        // clicks and searches read this tree.
        getPageCache().put("treeNode_cache", SerializationUtils.toJsonString(root));

        TreeView tree = this.getView().getControl(TREE_VIEW_1);
        tree.deleteAllNodes();
        tree.addNode(root);

        // Same default selection rule as the entity tree: dev type "2" focuses the first child,
        // otherwise the root.
        if ("2".equals(formMetadata.getDevType())) {
            // 开发类型是二开，则默认选中第一个子节点
            List<TreeNode> children = root.getChildren();
            if (children != null && !children.isEmpty()) {
                tree.focusNode(children.get(0));
                tree.treeNodeClick(fieldId, children.get(0).getId());
            }
        } else {
            // 默认选中根节点
            tree.focusNode(root);
            tree.treeNodeClick("", fieldId);
        }
        tree.updateNode(root);
        return root;
    }

    /**
     * In contrast to addEntityElement, the dev-type check here reads the entity metadata.
     * nodeEntity takes the class of the entity item with the same id, or the control's own class
     * when the entity has no such item.
     */
    private void addFormElement(Map<String, TreeNode> allNodes, Set<ControlAp<?>> controlAps,
                                EntityMetadata entityMetadata) {
        if (controlAps == null || controlAps.isEmpty()) {
            return;
        }
        List<ControlAp<?>> sortSet = controlAps.stream().sorted(Comparator.comparing(ControlAp::getIndex))
                .collect(Collectors.toList());
        for (ControlAp<?> controlAp : sortSet) {

            if ("2".equals(entityMetadata.getDevType())) {
                if (controlAp.isInherit()) {
                    continue;
                }
            }

            String id = controlAp.getId();
            EntityItem<?> item = entityMetadata.getItemById(id);
            String entityType;
            if (item != null) {
                entityType = item.getClass().getSimpleName();
            } else {
                entityType = controlAp.getClass().getSimpleName();
            }
            String formApType = controlAp.getClass().getSimpleName();
            Map<String, String> treeNodeData = new HashMap<>(2);
            treeNodeData.put("nodeEntity", entityType);
            treeNodeData.put("nodeAp", formApType);
            TreeNode node = new TreeNode();
            node.setId(id);
            node.setData(treeNodeData);
            node.setText(controlAp.getName().toString() + "(" + controlAp.getKey() + ")");
            // Relies on ROOT_ID_CACHE having been set by getOutlineTreeNode just before this call.
            node.setParentid(getPageCache().get(ROOT_ID_CACHE));
            allNodes.put(node.getId(), node);
        }
    }

    /**
     * Nested controls keep their own parent id; otherwise this matches addFormElement.
     */
    private void addFormEntryElement(Map<String, TreeNode> allNodes, Set<ControlAp<?>> controlAps,
                                     EntityMetadata entityMetadata) {
        if (controlAps == null || controlAps.isEmpty()) {
            return;
        }
        List<ControlAp<?>> sortSet = controlAps.stream().sorted(Comparator.comparing(ControlAp::getIndex))
                .collect(Collectors.toList());
        for (ControlAp<?> controlAp : sortSet) {

            if ("2".equals(entityMetadata.getDevType())) {
                if (controlAp.isInherit()) {
                    continue;
                }
            }

            String id = controlAp.getId();
            EntityItem<?> item = entityMetadata.getItemById(id);
            String entityType;
            if (item != null) {
                entityType = item.getClass().getSimpleName();
            } else {
                entityType = controlAp.getClass().getSimpleName();
            }
            String formApType = controlAp.getClass().getSimpleName();
            Map<String, String> treeNodeData = new HashMap<>(2);
            treeNodeData.put("nodeEntity", entityType);
            treeNodeData.put("nodeAp", formApType);
            TreeNode node = new TreeNode();
            node.setId(id);
            node.setData(treeNodeData);
            node.setText(controlAp.getName().toString() + "(" + controlAp.getKey() + ")");
            node.setParentid(controlAp.getParentId());
            allNodes.put(node.getId(), node);
        }
    }

    /**
     * 加载字段显示属性扩展权限信息
     */
    private void loadFieldApEntry(List<LinkedHashMap<String, Object>> properties) {
        String s = getPageCache().get(FIELD_EXTENSIBLE_LIST_CACHE);
        List<Item> fieldExtensibleList = new ArrayList<>(10);
        if (s != null) {
            fieldExtensibleList = SerializationUtils.fromJsonStringToList(s, Item.class);
        }
        if (properties.size() == 0) {
            return;
        }
        getModel().beginInit();
        getModel().deleteEntryData(ENTRY_ENTITY_FIELD_1);
        getModel().batchCreateNewEntryRow(ENTRY_ENTITY_FIELD_1, properties.size());
        for (int i = 0; i < properties.size(); i++) {
            LinkedHashMap<String, Object> property = properties.get(i);
            String propertyName = (String) property.get("PropertyName");

            // 分组
            String groupId = (String) property.get("GroupId");
            // Group ids outside 2, 3, 7 and 8, including null, are shown in group "2".
            List<String> groupIds = Arrays.asList("2", "3", "7", "8");
            if (!groupIds.contains(groupId)) {
                groupId = "2";
            }

            getModel().setValue(ENTRY_GROUP_1, groupId, i);
            // 属性编码
            getModel().setValue(ENTRY_PROPERTY_NUMBER_1, propertyName, i);
            // 属性名称
            getModel().setValue(ENTRY_PROPERTY_NAME_1, property.get("Name"), i);
            // 节点id
            getModel().setValue(ENTRY_ID_1, property.get("elementId"), i);
            // 节点名称
            getModel().setValue(ENTRY_ELEMENT_NAME_1, property.get("elementname"), i);
            // The explanation column shows the domain model's LockType, or unlock when the model
            // gives none.
            String type = "unlock";
            String lockType = (String) property.get("LockType");
            if (StringUtils.isNotBlank(lockType)) {
                type = lockType;
            }
            // 扩展权限说明
            getModel().setValue(ENTRY_EXT_EXPLAIN_1, type, i);
            // The lock combo shows defaults unless the field cache holds a prop for this node id
            // and property name; if several match, the last one wins.
            String controlType = EXT_LOCK_TYPE_DEFAULTS;
            // 获取字段默认管控权限
            for (Item fieldExtensible : fieldExtensibleList) {
                if (property.get("elementId").equals(fieldExtensible.getId())) {
                    List<Prop> props = fieldExtensible.getProps();
                    for (Prop pc : props) {
                        if (propertyName.equals(pc.getId())) {
                            controlType = pc.getLockType().toString();
                        }
                    }
                }
            }
            // 扩展权限管理
            getModel().setValue(ENTRY_EXT_CONTROL_FIELD_1, controlType, i);

        }
        getModel().endInit();
        this.getView().updateView(ENTRY_ENTITY_FIELD_1);

    }

    /**
     * Serves both trees. The source decides the tree, or the stored currentTreeViewKey when the
     * source is a TreeNode from a synthetic event. The show-sub box is reset silently, the clicked
     * id becomes the current node, and that node's properties are loaded into the tree's grid.
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        String treeKey = getPageCache().get("currentTreeViewKey");
        if (evt.getSource() instanceof TreeView) {
            treeKey = ((TreeView) evt.getSource()).getKey();
            getPageCache().put("currentTreeViewKey", treeKey);
        }
        if (TREE_VIEW_1.equals(treeKey)) {
            // Resetting inside beginInit keeps the show-sub branch of propertyChanged from firing.
            getModel().beginInit();
            getModel().setValue(KEY_SHOW_SUB_1, false);
            getModel().endInit();
            this.getView().updateView(KEY_SHOW_SUB_1);
            EntryGrid entryGrid = this.getControl(ENTRY_ENTITY_FIELD_1);
            entryGrid.setColumnProperty(ENTRY_ELEMENT_NAME_1, "vi", false);

            // 获取树结构所在的总数据
            String treeNodeCache = getPageCache().get("treeNode_cache");
            TreeNode node = SerializationUtils.fromJsonString(treeNodeCache, TreeNode.class);

            // 获取点击节点的所有属性
            String id = (String) evt.getNodeId();
            getPageCache().put(ROOT_ID_CACHE, id);
            TreeNode treeNode = node.getTreeNode(id);
            // The display tree matches domain model element types by control class name, while the
            // entity tree below uses the entity class name.
            String elementTypeId = ((Map<String, String>) treeNode.getData()).get("nodeAp");

            String parentNodeType = "";
            // A parent id that is set but not found in the cached tree falls back to BillFormAp
            // here and to BillEntity in the entity branch.
            if (StringUtils.isNotBlank(treeNode.getParentid())) {
                TreeNode parentNode = node.getTreeNode(treeNode.getParentid());
                if (parentNode != null) {
                    parentNodeType = ((Map<String, String>) parentNode.getData()).get("nodeAp");
                } else {
                    parentNodeType = "BillFormAp";
                }
            }

            Map<String, Object> entity = getExtControlDomainModel();
            List<LinkedHashMap<String, Object>> properties = getPropertyByField(elementTypeId, parentNodeType, treeNode,
                    entity);
            loadFieldApEntry(properties);
        } else if (TREE_VIEW.equals(treeKey)) {
            getModel().beginInit();
            getModel().setValue(KEY_SHOW_SUB, false);
            getModel().endInit();
            this.getView().updateView(KEY_SHOW_SUB);
            EntryGrid entryGrid = this.getControl(ENTRY_ENTITY_FIELD);
            entryGrid.setColumnProperty(ENTRY_ELEMENT_NAME, "vi", false);

            // 获取树结构所在的总数据
            String treeNodeCache = getPageCache().get("treeNode_cache");
            TreeNode node = SerializationUtils.fromJsonString(treeNodeCache, TreeNode.class);

            // 获取点击节点的所有属性
            String id = (String) evt.getNodeId();
            getPageCache().put(ROOT_ID_CACHE, id);
            TreeNode treeNode = node.getTreeNode(id);
            String elementTypeId = ((Map<String, String>) treeNode.getData()).get("nodeEntity");

            String parentNodeType = "";
            if (StringUtils.isNotBlank(treeNode.getParentid())) {
                TreeNode parentNode = node.getTreeNode(treeNode.getParentid());
                if (parentNode != null) {
                    parentNodeType = ((Map<String, String>) parentNode.getData()).get("nodeEntity");
                } else {
                    parentNodeType = "BillEntity";
                }
            }

            Map<String, Object> entity = getExtControlDomainModel();
            List<LinkedHashMap<String, Object>> properties = getPropertyByField(elementTypeId, parentNodeType, treeNode,
                    entity);
            loadEntry(properties);
        }
    }

    /**
     * 通过字段类型获取属性，加工，并添加到选定节点上
     */
    private List<LinkedHashMap<String, Object>> getPropertyByField(String elementTypeId, String parentNodeType,
                                                                   TreeNode curTreeNode, Map<String, Object> entity) {
        List<LinkedHashMap<String, Object>> categories = (List<LinkedHashMap<String, Object>>) entity.get("Categories");
        for (LinkedHashMap<String, Object> category : categories) {

            List<LinkedHashMap<String, Object>> elementTypes = (List<LinkedHashMap<String, Object>>) category
                    .get("ElementTypes");

            for (LinkedHashMap<String, Object> elementType : elementTypes) {
                if (elementTypeId.equals(elementType.get("Id"))) {

                    // The JSON round trip copies the property maps, so the filtering and tagging
                    // below do not change the domain model map.
                    List<LinkedHashMap<String, Object>> properties = SerializationUtils
                            .fromJsonStringToList(SerializationUtils
                                    .toJsonString(elementType.get("Properties")),
                                    LinkedHashMap.class);

                    // 去掉样式
                    removeStyleAttributes(properties);

                    // 按隐藏规则过滤属性
                    String fieldType = ((Map<String, String>) curTreeNode.getData()).get("nodeEntity");
                    removeAttributesByXML(properties, fieldType, parentNodeType);

                    // 按组排序
                    sortByGroup(properties);

                    // 加上节点名称和节点id
                    for (LinkedHashMap<String, Object> property : properties) {
                        // loadEntry and loadFieldApEntry read these tags back as the element name
                        // and as the node id used for cache lookups.
                        property.put(ENTRY_ELEMENT_NAME, curTreeNode.getText());
                        property.put("elementId", curTreeNode.getId());
                    }
                    return properties;
                }
            }
        }
        return new ArrayList<>(1);
    }

    /**
     * 删除样式属性
     */
    private void removeStyleAttributes(List<LinkedHashMap<String, Object>> properties) {
        if (properties.isEmpty()) {
            return;
        }
        properties.removeIf(
                property -> ResManager.loadKDString("样式", "BusinessObjExtensiblePlugin_0", BOS_DEVPORTAL_NEW_PLUGIN, new Object[0])
                        .equals(property.get("Group")));
    }

    /**
     * 通过 XML 配置的隐藏规则过滤属性
     * 1、移除隐藏、只读属性及部分分组的属性
     * 2、保留插件、操作属性
     */
    private void removeAttributesByXML(List<LinkedHashMap<String, Object>> properties, String elementTypeId,
                                       String parentNodeType) {
        if (properties.isEmpty()) {
            return;
        }

        List<String> defaultReadOnly = Arrays.asList("Key", "FieldName", "TableName");

        for (Iterator<LinkedHashMap<String, Object>> iterator = properties.iterator(); iterator.hasNext(); ) {
            LinkedHashMap<String, Object> property = iterator.next();
            boolean isHide = false;
            LinkedHashMap<String, Object> hideRuleXML = (LinkedHashMap<String, Object>) property.get("Hide");
            List<String> types = new ArrayList<>(10);
            Boolean hide = null;
            List<String> fieldTypes = new ArrayList<>(10);
            if (hideRuleXML != null && !hideRuleXML.isEmpty()) {
                types = (List<String>) hideRuleXML.get("types");
                if (hideRuleXML.get("hide") != null) {
                    hide = (Boolean) hideRuleXML.get("hide");
                }
                fieldTypes = (List<String>) hideRuleXML.get("fieldTypes");
            }

            if (types != null && !types.isEmpty() && fieldTypes != null && !fieldTypes.isEmpty()) {
                List<String> entryTypes = Arrays.asList("EntryEntity", "SubEntryEntity", "TreeEntryEntity", "EntryAp",
                        "CardEntryAp");
                List<String> entryFieldApTypes = Arrays.asList("EntryFieldAp", "CardEntryFieldAp");
                List<String> fieldApTypes = Collections.singletonList("FieldAp");

                // Entry-like parent types make EntryFieldAp and CardEntryFieldAp the context to
                // look for in types; every other parent uses FieldAp.
                List<String> contextTypes = entryTypes.contains(parentNodeType) ? entryFieldApTypes : fieldApTypes;

                if (hide != null && !hide) {
                    isHide = !contextTypes.stream().anyMatch(types::contains) || !fieldTypes.contains(elementTypeId);
                } else {
                    isHide = contextTypes.stream().anyMatch(types::contains) && fieldTypes.contains(elementTypeId);
                }
            } else if (fieldTypes != null && !fieldTypes.isEmpty()) {
                if (hide != null && !hide) {
                    isHide = !fieldTypes.contains(elementTypeId);
                } else {
                    isHide = fieldTypes.contains(elementTypeId);
                }
            } else {
                // With no field types at all, only an explicit hide=true hides the property.
                isHide = (hide != null && hide);
            }

            String propertyName = (String) property.get("PropertyName");
            String groupId = (String) property.get("GroupId");
            // 未设置分组时默认为 8
            if (groupId == null) {
                property.put("GroupId", "8");
            }
            boolean readOnly = property.get("ReadOnly") != null && (Boolean) property.get("ReadOnly");
            // A property stays when it is writable, not hidden, not Key, FieldName or TableName,
            // and not in groups 12 to 15. Plugins and Operations are kept whatever their flags.
            if (!((!readOnly && !isHide && !defaultReadOnly.contains(propertyName) && !"12".equals(groupId)
                    && !"13".equals(groupId) && !"14".equals(groupId) && !"15".equals(groupId))
                    || SPECIAL_PROPERTY.contains(propertyName))) {
                // 不满足条件的数据移除
                iterator.remove();
            }
        }
    }

    /**
     * 属性分组排序
     */
    private void sortByGroup(List<LinkedHashMap<String, Object>> properties) {
        Collections.sort(properties, new Comparator<LinkedHashMap<String, Object>>() {
            @Override
            public int compare(LinkedHashMap<String, Object> o1, LinkedHashMap<String, Object> o2) {
                String str1 = o1.get("GroupId").toString();
                String str2 = o2.get("GroupId").toString();
                return str1.compareTo(str2);
            }
        });
    }

    /**
     * Every selection reloads its grid from metadata and the caches. The layout-dependent tabs
     * read the combo's current value, which initTreeAndLayoutCombo sets to the entity id.
     */
    @Override
    public void tabSelected(TabSelectEvent evt) {
        String currentTab = evt.getTabKey();
        String layoutId = (String) getModel().getValue(COMBO_LAYOUT);
        switch (currentTab) {
            case "field":
                initFieldTab();
                break;
            case "businessrule":
                loadBusinessRule();
                break;
            case "businessoper":
                loadBusinessOperation();
                break;
            case "operationplugin":
                loadOperationPlugin();
                break;
            case "pagerule":
                loadPageRule(layoutId);
                break;
            case "pluginmanage":
                loadPluginManage(layoutId);
                break;
            case "fieldap":
                initFieldApTab(layoutId);
                break;
            case "otherconfig":
                loadOtherConfig();
                break;
            default:
                break;
        }
    }

    /**
     * 加载其他配置
     * <p>
     * 目前只有权限发布应用的扩展权限配置
     */
    private void loadOtherConfig() {
        String s = getPageCache().get(LOCK_OTHER_CONFIG_CACHE);
        List<Item> otherConfigList = new ArrayList<>(10);
        if (s != null) {
            otherConfigList = SerializationUtils.fromJsonStringToList(s, Item.class);
        }
        getModel().beginInit();
        getModel().deleteEntryData(ENTRY_OTHER_CONFIG);
        getModel().batchCreateNewEntryRow(ENTRY_OTHER_CONFIG, 1);
        getModel().setValue("configname",
                ResManager.loadKDString("权限发布应用", "BusinessObjExtensiblePlugin_4", BOS_DEVPORTAL_NEW_PLUGIN, new Object[0]), 0);
        getModel().setValue("configkey", "PermPublishApp", 0);
        // With no cached item the lock column keeps whatever default the new row was created with.
        if (!otherConfigList.isEmpty()) {
            String lockType = otherConfigList.get(0).getPropExtLockType("PermPublishApp");
            getModel().setValue(ENTRY_EXT_CONTROL_OTHER, lockType, 0);
            getModel().setValue("otherdesc", lockType, 0);
        }
        getModel().endInit();
        String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
        if (StringUtils.isNotBlank(id)) {
            FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
            if (formMetadata != null && "2".equals(formMetadata.getDevType())) {
                this.getView().setEnable(false, 0, ENTRY_EXT_CONTROL_OTHER);
            }
        }
        this.getView().updateView(ENTRY_OTHER_CONFIG);
    }

    /**
     * 加载基础字段信息
     */
    private void loadEntry(List<LinkedHashMap<String, Object>> properties) {

        String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
        EntityMetadata metadata = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);

        String s = getPageCache().get(FIELD_EXTENSIBLE_LIST_CACHE);
        List<Item> fieldExtensibleList = new ArrayList<>(10);
        if (s != null) {
            fieldExtensibleList = SerializationUtils.fromJsonStringToList(s, Item.class);
        }
        if (properties.size() == 0) {
            return;
        }
        getModel().beginInit();
        getModel().deleteEntryData(ENTRY_ENTITY_FIELD);
        // 将字段加载到分录里面
        getModel().batchCreateNewEntryRow(ENTRY_ENTITY_FIELD, properties.size());
        // 将控制权限加载到分录里面
        for (int i = 0; i < properties.size(); i++) {
            LinkedHashMap<String, Object> property = properties.get(i);

            String propertyName = (String) property.get("PropertyName");

            // 分组
            String groupId = (String) property.get("GroupId");
            List<String> groupIds = Arrays.asList("2", "3", "7", "8");
            if (!groupIds.contains(groupId)) {
                groupId = "2";
            }

            getModel().setValue(ENTRY_GROUP, groupId, i);
            // 属性编码
            getModel().setValue(ENTRY_PROPERTY_NUMBER, propertyName, i);
            // 属性名称
            getModel().setValue(ENTRY_PROPERTY_NAME, property.get("Name"), i);
            // 节点id
            getModel().setValue(ENTRY_ID, property.get("elementId"), i);
            // 节点名称
            getModel().setValue(ENTRY_ELEMENT_NAME, property.get("elementname"), i);
            String type = "unlock";
            String lockType = (String) property.get("LockType");
            if (StringUtils.isNotBlank(lockType)) {
                type = lockType;
            }

            // 扩展权限说明
            getModel().setValue(ENTRY_EXT_EXPLAIN, type, i);
            // Same lookup rule as the display grid: a cached prop for this node id and property
            // name overrides defaults.
            String controlType = EXT_LOCK_TYPE_DEFAULTS;
            // 获取字段默认管控权限
            for (Item fieldExtensible : fieldExtensibleList) {
                if (property.get("elementId").equals(fieldExtensible.getId())) {
                    List<Prop> props = fieldExtensible.getProps();
                    for (Prop pc : props) {
                        if (propertyName.equals(pc.getId())) {
                            controlType = pc.getLockType().toString();
                        }
                    }
                }
            }
            // 扩展权限管理
            getModel().setValue(ENTRY_EXT_CONTROL_FIELD, controlType, i);
        }
        getModel().endInit();
        this.getView().updateView(ENTRY_ENTITY_FIELD);
    }

    /**
     * 加载业务规则扩展权限信息
     */
    private void loadBusinessRule() {
        String s = getPageCache().get(LOCK_BUSINESS_RULES_CACHE);
        List<Item> lockBusRules = new ArrayList<>(10);
        if (s != null) {
            lockBusRules = SerializationUtils.fromJsonStringToList(s, Item.class);
        }
        // 实体id
        String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);

        EntityMetadata metadata = getEntityMetadata();
        List<EntityItem<?>> entityItems = metadata.getItems();
        List<BizRule> rules = new ArrayList<>(10);
        for (EntityItem entityItem : entityItems) {
            if (entityItem instanceof EntryEntity) {
                rules.addAll(((EntryEntity) entityItem).getRules());
            }
        }
        List<BizRule> rootEntityRules = metadata.getRootEntity().getRules();
        rules.addAll(rootEntityRules);
        if (rules.isEmpty()) {
            return;
        }

        // In dev type "2", rules whose ids also appear in the parent metadata are dropped, so only
        // rules added by this customization are listed.
        if ("2".equals(metadata.getDevType())) {
            // 二开定制模式, 过滤原型规则
            EntityMetadata oriMeta = (EntityMetadata) MetadataDao.readMeta(metadata.getParentId(), MetaCategory.Entity);
            List<EntityItem<?>> oriItems = oriMeta.getItems();
            List<BizRule> oriRules = new ArrayList<>(10);
            Set<String> oriRuleIds = new HashSet<>(10);
            for (EntityItem entityItem : oriItems) {
                if (entityItem instanceof EntryEntity) {
                    oriRules.addAll(((EntryEntity) entityItem).getRules());
                }
            }
            oriRules.addAll(oriMeta.getRootEntity().getRules());
            oriRuleIds.addAll(oriRules.stream().map(BizRule::getId).collect(Collectors.toSet()));
            if (!oriRuleIds.isEmpty()) {
                rules.removeIf(r -> oriRuleIds.contains(r.getId()));
            }
        }

        if (rules.isEmpty()) {
            return;
        }
        getModel().beginInit();
        getModel().deleteEntryData(ENTRY_ENTITY_BUSINESS_RULES);
        getModel().batchCreateNewEntryRow(ENTRY_ENTITY_BUSINESS_RULES, rules.size());
        int i = 0;
        String controlType = EXT_LOCK_TYPE_DEFAULTS;
        for (BizRule rule : rules) {
            getModel().setValue("ruleid", rule.getId(), i);
            getModel().setValue("conditiondesc", rule.getPreDescription(), i);
            getModel().setValue("ruledesc", rule.getDescription().toString(), i);
            getModel().setValue("rulestate", rule.isEnabled() ? "true" : "false", i);
            getModel().setValue("rulecondition", rule.getPreCondition(), i);

            if (lockBusRules != null && !lockBusRules.isEmpty()) {
                // getPropExtLockType looks the rule id up among the props of the first cached
                // item.
                controlType = lockBusRules.get(0).getPropExtLockType(rule.getId());
            }

            getModel().setValue(ENTRY_EXT_CONTROL_RULE, controlType, i);

            i++;
        }
        getModel().endInit();
        this.getView().updateView(ENTRY_ENTITY_BUSINESS_RULES);

    }

    /**
     * 加载操作相关扩展权限信息
     */
    private void loadBusinessOperation() {
        List<Item> lockOperationsRelated = new ArrayList<>(10);
        String s = getPageCache().get(LOCK_OPERATION_RELATED_CACHE);
        if (s != null) {
            lockOperationsRelated = SerializationUtils.fromJsonStringToList(s, Item.class);
        }

        // 实体id
        String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
        EntityMetadata metadata = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);
        List<Operation> operations = metadata.getRootEntity().getOperations();
        getModel().beginInit();
        getModel().deleteEntryData(ENTRY_ENTITY_BUSINESS_OPERATION);
        if (operations.isEmpty()) {
            getModel().endInit();
            return;
        }

        // In dev type "2", operations inherited from the parent metadata are dropped, leaving only
        // operations added by this customization.
        if ("2".equals(metadata.getDevType())) {
            // 二开定制模式, 过滤原型操作
            EntityMetadata oriMeta = (EntityMetadata) MetadataDao.readMeta(metadata.getParentId(), MetaCategory.Entity);
            List<Operation> oriOperations = oriMeta.getRootEntity().getOperations();
            if (!oriOperations.isEmpty()) {
                Set<String> oriOpIds = new HashSet<>(10);
                oriOpIds.addAll(oriOperations.stream().map(AbstractElement::getId).collect(Collectors.toSet()));
                operations.removeIf(r -> oriOpIds.contains(r.getId()));
            }
        }

        if (operations.isEmpty()) {
            getModel().endInit();
            return;
        }
        // Rows are created only after filtering, so the row count equals the number of operations
        // that remain.
        getModel().batchCreateNewEntryRow(ENTRY_ENTITY_BUSINESS_OPERATION, operations.size());
        int i = 0;
        for (Operation operation : operations) {
            getModel().setValue("operationnumber", operation.getKey(), i);
            getModel().setValue("operationtype", operation.getOperationType(), i);
            getModel().setValue("operationname", operation.getName(), i);
            getModel().setValue("operationid", operation.getId(), i);
            // 遍历缓存中的数据设置扩展权限管控属性
            if (lockOperationsRelated != null && !lockOperationsRelated.isEmpty()) {
                for (Item item : lockOperationsRelated) {
                    if (operation.getId().equals(item.getId())) {
                        getModel().setValue("parameter", item.getPropExtLockType("parameter"), i);
                        getModel().setValue("validation", item.getPropExtLockType("validation"), i);
                        getModel().setValue("permission", item.getPropExtLockType("permission"), i);
                        getModel().setValue("serverservice", item.getPropExtLockType("serverservice"), i);
                        getModel().setValue("operationprompt", item.getPropExtLockType("operationprompt"), i);
                        getModel().setValue("writeoperationlog", item.getPropExtLockType("writeoperationlog"), i);
                        getModel().setValue("recordoperationreason", item.getPropExtLockType("recordoperationreason"), i);
                        getModel().setValue("refreshfieldsafterop", item.getPropExtLockType("refreshfieldsafterop"), i);
                        getModel().setValue("network", item.getPropExtLockType("network"), i);
                        getModel().setValue("repetition", item.getPropExtLockType("repetition"), i);
                    }
                }
            }
            // The two explanation columns come from the common lock type for this model type and
            // operation type, not from the cache.
            ExtLockTypeEnum repetitionLockType = ExtensibleDao.getCommonExtLockType("Operation", metadata.getModelType(),
                    operation.getOperationType(), "repetition");
            getModel().setValue("extexplain2", repetitionLockType.toString(), i);

            ExtLockTypeEnum parameterLockType = ExtensibleDao.getCommonExtLockType("Operation", metadata.getModelType(),
                    operation.getOperationType(), "parameter");
            getModel().setValue("combofield4", parameterLockType.toString(), i);
            i++;
        }
        getModel().endInit();
        this.getView().updateView(ENTRY_ENTITY_BUSINESS_OPERATION);

    }

    /**
     * 加载操作插件扩展权限信息
     */
    private void loadOperationPlugin() {
        Map<String, List<Plugin>> plugins = getOperationPlugins();
        getModel().beginInit();
        getModel().deleteEntryData(ENTRY_ENTITY_OPERATION_PLUGINS);
        if (plugins.size() > 0) {
            int i = 0;
            for (Map.Entry<String, List<Plugin>> entry : plugins.entrySet()) {
                List<Plugin> pluginList = entry.getValue();
                for (Plugin plugin : pluginList) {
                    getModel().createNewEntryRow(ENTRY_ENTITY_OPERATION_PLUGINS);
                    String[] key = entry.getKey().split(",");
                    getModel().setValue("reference", key[0] + "(" + key[1] + ")", i);
                    // The short name is the text after the last dot; a class name without a dot
                    // has lastIndexOf -1, so the whole name is used. Example: a.b.MyPlugin gives
                    // MyPlugin.
                    getModel().setValue("pluginname",
                            plugin.getClassName().substring(plugin.getClassName().lastIndexOf(".") + 1), i);
                    getModel().setValue("pluginclass", plugin.getClassName(), i);
                    getModel().setValue("operationid2", key[2], i);
                    i++;
                }
            }

        }
        getModel().endInit();
        this.getView().updateView(ENTRY_ENTITY_OPERATION_PLUGINS);
    }

    /**
     * 加载页面规则扩展权限信息
     */
    private void loadPageRule(String layoutId) {
        List<Item> lockPageRules = new ArrayList<>(10);
        String s = getPageCache().get(LOCK_PAGE_RULES_CACHE);
        if (s != null) {
            lockPageRules = SerializationUtils.fromJsonStringToList(s, Item.class);
        }
        FormMetadata metadata = (FormMetadata) MetadataDao.readMeta(layoutId, MetaCategory.Form);
        String entityId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
        String mainEntityPkId = getPageCache().get("mainEntity_pkId");
        if (layoutId.equals(mainEntityPkId)) {
            metadata = (FormMetadata) MetadataDao.readMeta(entityId, MetaCategory.Form);
        } else if (layoutId.equals(entityId)) {
            layoutId = mainEntityPkId;
        }

        List<ControlAp<?>> formItems = metadata.getItems();
        List<BizRule> rules = new ArrayList<>(10);
        // Page rules come from entry controls, list grid views, card entry rows and card row
        // panels, followed by the rules of the root control.
        for (ControlAp<?> formItem : formItems) {
            if (formItem instanceof EntryAp) {
                rules.addAll(((EntryAp) formItem).getRules());
            } else if (formItem instanceof ListGridViewAp) {
                rules.addAll(((ListGridViewAp) formItem).getClientRules());
            } else if (formItem instanceof CardEntryRowAp) {
                rules.addAll(((CardEntryRowAp) formItem).getClientRules());
            } else if (formItem instanceof CardRowPanelAp) {
                rules.addAll(((CardRowPanelAp) formItem).getClientRules());
            }
        }
        List<FormRule> rootFormRules = metadata.getRootAp().getRules();
        rules.addAll(rootFormRules);
        // Unlike the business-rule grid, an empty result here clears the grid so that rules of the
        // previous layout do not remain.
        if (rules.isEmpty()) {
            getModel().deleteEntryData(ENTRY_ENTITY_PAGE_RULES);
            this.getView().updateView(ENTRY_ENTITY_PAGE_RULES);
            return;
        }

        // In dev type "2", rules whose ids also appear in the parent form are dropped.
        if ("2".equals(metadata.getDevType())) {
            // 二开定制模式, 过滤原型
            FormMetadata oriMeta = (FormMetadata) MetadataDao.readMeta(metadata.getParentId(), MetaCategory.Form);
            List<ControlAp<?>> oriItems = oriMeta.getItems();
            List<BizRule> oriRules = new ArrayList<>(10);
            for (ControlAp<?> formItem : oriItems) {
                if (formItem instanceof EntryAp) {
                    oriRules.addAll(((EntryAp) formItem).getRules());
                } else if (formItem instanceof ListGridViewAp) {
                    oriRules.addAll(((ListGridViewAp) formItem).getClientRules());
                } else if (formItem instanceof CardEntryRowAp) {
                    oriRules.addAll(((CardEntryRowAp) formItem).getClientRules());
                } else if (formItem instanceof CardRowPanelAp) {
                    oriRules.addAll(((CardRowPanelAp) formItem).getClientRules());
                }
            }
            oriRules.addAll(oriMeta.getRootAp().getRules());
            if (!oriRules.isEmpty()) {
                Set<String> oriRuleIds = oriRules.stream().map(BizRule::getId).collect(Collectors.toSet());
                rules.removeIf(r -> oriRuleIds.contains(r.getId()));
            }
        }

        if (rules.isEmpty()) {
            getModel().deleteEntryData(ENTRY_ENTITY_PAGE_RULES);
            this.getView().updateView(ENTRY_ENTITY_PAGE_RULES);
            return;
        }

        getModel().beginInit();
        getModel().deleteEntryData(ENTRY_ENTITY_PAGE_RULES);
        getModel().batchCreateNewEntryRow(ENTRY_ENTITY_PAGE_RULES, rules.size());
        int i = 0;
        String controlType = EXT_LOCK_TYPE_DEFAULTS;
        for (BizRule rule : rules) {
            getModel().setValue("conditiondesc2", rule.getPreDescription(), i);
            getModel().setValue("ruledesc2", rule.getDescription() == null ? "" : rule.getDescription().toString(), i);
            getModel().setValue("rulestate2", rule.isEnabled() ? "true" : "false", i);
            getModel().setValue("ruleid2", rule.getId(), i);
            getModel().setValue("rulecondition2", rule.getPreCondition(), i);
            if (lockPageRules != null && !lockPageRules.isEmpty()) {
                for (Item item : lockPageRules) {
                    // The lock comes from the cached item whose id is the resolved layout id.
                    if (layoutId.equals(item.getId())) {
                        controlType = item.getPropExtLockType(rule.getId());
                    }
                }
            }
            getModel().setValue("extcontrolrule3", controlType, i);
            i++;
        }
        getModel().endInit();
        this.getView().updateView(ENTRY_ENTITY_PAGE_RULES);
    }

    /**
     * 加载插件管理扩展权限信息
     */
    private void loadPluginManage(String layoutId) {
        FormMetadata metadata = (FormMetadata) MetadataDao.readMeta(layoutId, MetaCategory.Form);
        List<Plugin> plugins = metadata.getRootAp().getPlugins();
        if (plugins.isEmpty()) {
            return;
        }

        getModel().beginInit();
        getModel().deleteEntryData(ENTRY_ENTITY_PLUGINS);
        int i = 0;
        for (Plugin plugin : plugins) {
            getModel().createNewEntryRow(ENTRY_ENTITY_PLUGINS);
            String pluginClassName = plugin.getClassName();
            getModel().setValue("pluginname2", pluginClassName.substring(pluginClassName.lastIndexOf(".") + 1), i);
            getModel().setValue("pluginclass2", plugin.getClassName(), i);
            i++;
        }
        getModel().endInit();
        this.getView().updateView(ENTRY_ENTITY_PLUGINS);
    }

    /**
     * 获取对象操作中的插件
     */
    private Map<String, List<Plugin>> getOperationPlugins() {
        String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
        EntityMetadata metadata = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);

        Map<String, List<Plugin>> pluginMap = new HashMap<>(16);
        List<Operation> operations = metadata.getRootEntity().getOperations();
        if (operations == null || operations.isEmpty()) {
            return pluginMap;
        }
        for (Operation op : operations) {
            List<Plugin> pluginList = op.getPlugins();
            if (pluginList.size() > 0) {
                String name = op.getName().toString();
                String key = op.getKey();
                String operationId = op.getId();
                pluginMap.put(name + "," + key + "," + operationId, pluginList);
            }
        }
        return pluginMap;
    }

    @Override
    public Map<String, Object> mergeModel(IDataModel subModel, Map<String, Object> mainEntityContext,
                                          Map<String, Object> entityMeta) {
        return null;
    }

    /**
     * Turns the caches into ExtElements: Field, BizRule, Operation and OtherConfig go on the
     * entity metadata map and FormRule on the form metadata map. All output goes through these two
     * maps; the returned map is empty.
     */
    @Override
    public Map<String, Object> mergeModel(IDataModel subModel, Map<String, Object> mainEntityContext,
                                          Map<String, Object> entityMeta, Map<String, Object> formMeta) {
        Map<String, Object> result = new HashMap<>(16);
        String fieldCache = getPageCache().get(FIELD_EXTENSIBLE_LIST_CACHE);
        List<Item> fieldExtensibleList = new ArrayList<>(10);
        if (fieldCache != null) {
            fieldExtensibleList = SerializationUtils.fromJsonStringToList(fieldCache, Item.class);
        }

        String busRulesCache = getPageCache().get(LOCK_BUSINESS_RULES_CACHE);
        List<Item> lockBusRules = new ArrayList<>(10);
        if (busRulesCache != null) {
            lockBusRules = SerializationUtils.fromJsonStringToList(busRulesCache, Item.class);
        }

        String pageRulesCache = getPageCache().get(LOCK_PAGE_RULES_CACHE);
        List<Item> lockPageRules = new ArrayList<>(10);
        if (pageRulesCache != null) {
            lockPageRules = SerializationUtils.fromJsonStringToList(pageRulesCache, Item.class);
        }

        String opCache = getPageCache().get(LOCK_OPERATION_RELATED_CACHE);
        List<Item> lockOpnList = new ArrayList<>(10);
        if (opCache != null) {
            lockOpnList = SerializationUtils.fromJsonStringToList(opCache, Item.class);
        }

        String otherConfigCache = getPageCache().get(LOCK_OTHER_CONFIG_CACHE);
        List<Item> lockOtherList = new ArrayList<>(10);
        if (otherConfigCache != null) {
            lockOtherList = SerializationUtils.fromJsonStringToList(otherConfigCache, Item.class);
        }

        List<ExtElement> bizExtElements = new ArrayList<>(10);

        if (!fieldExtensibleList.isEmpty()) {
            ExtElement extElement = new ExtElement();
            extElement.setType("Field");
            extElement.setItems(fieldExtensibleList);
            bizExtElements.add(extElement);
        }

        if (!lockBusRules.isEmpty()) {
            ExtElement extElement = new ExtElement();
            extElement.setType("BizRule");
            extElement.setItems(lockBusRules);
            bizExtElements.add(extElement);
        }

        if (!lockOpnList.isEmpty()) {
            ExtElement extElement = new ExtElement();
            extElement.setType("Operation");
            extElement.setItems(lockOpnList);
            bizExtElements.add(extElement);
        }

        if (!lockOtherList.isEmpty()) {
            ExtElement extElement = new ExtElement();
            extElement.setType("OtherConfig");
            extElement.setItems(lockOtherList);
            bizExtElements.add(extElement);
        }

        if (!bizExtElements.isEmpty()) {
            // The round trip turns the ExtElement objects into plain lists and maps, the form the
            // metadata map holds; with nothing to write the key is set to null.
            entityMeta.put("ExtElements",
                    SerializationUtils.fromJsonString(SerializationUtils.toJsonString(bizExtElements), List.class));
        } else {
            entityMeta.put("ExtElements", null);
        }

        List<ExtElement> formExtElements = new ArrayList<>(10);
        if (!lockPageRules.isEmpty()) {
            ExtElement extElement = new ExtElement();
            extElement.setType("FormRule");
            extElement.setItems(lockPageRules);
            formExtElements.add(extElement);
        }
        if (!formExtElements.isEmpty()) {
            formMeta.put("ExtElements", SerializationUtils.fromJsonString(SerializationUtils.toJsonString(formExtElements), List.class));
        } else {
            formMeta.put("ExtElements", null);
        }

        // 启用全局扩展权限限制
        boolean enableGlobalExtLimits = (boolean) getModel().getValue(ENABLE_GLOBAL_EXT_LIMITS);
        entityMeta.put("EnableGlobalExtLimits", enableGlobalExtLimits ? true : null);
        formMeta.put("EnableGlobalExtLimits", enableGlobalExtLimits ? true : null);
        return result;
    }

    /**
     * Reloads the header, the field tree, operations, rules and operation plugins from the changed
     * metadata; the lock caches are not reread, so edits still in them are kept.
     */
    @Override
    public boolean entityMetadataChanged() {
        initBasicInformation();
        initFieldTab();
        loadBusinessOperation();
        loadBusinessRule();
        loadOperationPlugin();
        return true;
    }

    /**
     * The search box that fired decides which tree is searched.
     */
    @Override
    public void search(SearchEnterEvent evt) {
        String treeKey = TREE_VIEW;
        Search search = (Search) evt.getSource();
        if (SEARCH_AP_1.equals(search.getKey())) {
            treeKey = TREE_VIEW_1;
        }
        doSearch(evt.getText(), treeKey);
    }

    /**
     * 检索文字判断
     */
    private void doSearch(String searchText, String treeKey) {
        String treeNodeCache = getPageCache().get("treeNode_cache");
        TreeNode root = SerializationUtils.fromJsonString(treeNodeCache, TreeNode.class);
        TreeView treeView = this.getView().getControl(treeKey);

        // 上一次的检索文字保存在缓存中
        String searchTextFromCache = getPageCache().get("searchText");
        // searchText_time 保存同一检索文字的检索次数
        String searchTextTimeString = getPageCache().get("searchText_time");
        int searchTextTime = 1;
        if (StringUtils.isNotBlank(searchTextTimeString)) {
            searchTextTime = Integer.parseInt(searchTextTimeString);
        }

        List<TreeNode> allNode = new ArrayList<>();
        iteratorNode(root, allNode);

        // Cycling uses the stored match list, not a fresh search, so it keeps stepping through the
        // nodes found the first time.
        if (searchText.equals(searchTextFromCache)) {
            String searchDataString = getPageCache().get("searchData");
            List<TreeNode> listFromCache = null;
            if (searchDataString != null) {
                listFromCache = SerializationUtils.fromJsonStringToList(searchDataString, TreeNode.class);
                if (!listFromCache.isEmpty()) {
                    // searchTextTime is the index of the next match to focus; once it reaches the
                    // list size, the first match is shown and the counter resets to 1.
                    if (listFromCache.size() > searchTextTime) {
                        TreeNode focusNode = listFromCache.get(searchTextTime);
                        treeView.focusNode(focusNode);
                        treeNodeClick(new TreeNodeEvent(focusNode, focusNode.getParentid(), focusNode.getId()));

                        treeView.expand(focusNode.getParentid());
                        getPageCache().put("searchText_time", (String.valueOf(searchTextTime + 1)));
                    } else {
                        TreeNode focusNode = listFromCache.get(0);
                        treeView.focusNode(focusNode);
                        treeNodeClick(new TreeNodeEvent(focusNode, focusNode.getParentid(), focusNode.getId()));
                        treeView.expand(focusNode.getParentid());
                        getPageCache().put("searchText_time", "1");
                    }
                }
            }
        } else {
            List<TreeNode> list = new ArrayList<>();
            for (TreeNode node : allNode) {
                // Matching is a case-sensitive substring test on the node text, which has the form
                // name(key), so both the name and the key can be searched.
                if (node.getText().contains(searchText)) {
                    list.add(node);
                }
            }
            // A text with no matches only shows a tip; the stored search state is kept, so
            // repeating the last successful text keeps cycling.
            if (list.isEmpty()) {
                this.getView()
                        .showTipNotification(String.format(
                                ResManager.loadKDString("不存在与“%s”的相关数据。", "BusinessObjExtensiblePlugin_1",
                                        BOS_DEVPORTAL_NEW_PLUGIN, new Object[0]),
                                searchText));
            } else {
                TreeNode focusNode = list.get(0);
                treeView.focusNode(focusNode);
                treeNodeClick(new TreeNodeEvent(focusNode, focusNode.getParentid(), focusNode.getId()));
                treeView.expand(focusNode.getParentid());
                getPageCache().put("searchText", searchText);
                getPageCache().put("searchText_time", "1");
                getPageCache().put("searchData", SerializationUtils.toJsonString(list));
            }
        }

    }

    /**
     * 递归收集所有子节点到 allNode
     */
    private void iteratorNode(TreeNode root, List<TreeNode> allNode) {
        if (root == null) {
            return;
        }
        List<TreeNode> children = root.getChildren();
        if (children != null) {
            allNode.addAll(children);
            for (TreeNode node : children) {
                iteratorNode(node, allNode);
            }
        }
    }

    /**
     * The donothing and donothing1 operations fill down: the lock value of the last clicked row is
     * copied to every filtered row at or below it in the entity or display grid.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {

        String entryKey = ENTRY_ENTITY_FIELD;
        String controlKey = ENTRY_EXT_CONTROL_FIELD;
        if ("donothing1".equals(e.getOperateKey())) {
            entryKey = ENTRY_ENTITY_FIELD_1;
            controlKey = ENTRY_EXT_CONTROL_FIELD_1;
        }
        if ("donothing".equals(e.getOperateKey()) || "donothing1".equals(e.getOperateKey())) {
            DynamicObjectCollection objects = getModel().getEntryEntity(entryKey);
            // The filtered rows are the ones currently shown, so rows hidden by a grid filter are
            // not changed.
            int filterEntryRowCount = getModel().getFilterEntryRowCount(entryKey);
            DynamicObject[] filterEntryRows = getModel().getFilterEntryRows(entryKey, 0, filterEntryRowCount);
            // 获取操作下最新被点击的行
            String rowObj = getPageCache().get("currentRow");
            if (StringUtils.isNotBlank(rowObj)) {
                int row = Integer.parseInt(rowObj);
                // 点击行的控制类型
                String controlType = objects.get(row).getString(controlKey);
                for (DynamicObject dy : filterEntryRows) {
                    // Seq is 1-based while model row indexes are 0-based, hence the minus one
                    // before comparing with the clicked row.
                    int dyRow = (int) dy.get("Seq") - 1;
                    if (dyRow >= row) {
                        // Each setValue goes through propertyChanged, so every copied value also
                        // updates the field cache.
                        getModel().setValue(controlKey, controlType, dyRow);
                    }
                }
            } else {
                this.getView()
                        .showTipNotification(ResManager.loadKDString("请先选择一行数据。", "BusinessObjExtensiblePlugin_2", BOS_DEVPORTAL_NEW_PLUGIN, new Object[0]));
            }
        }
    }

    /**
     * Remembers the clicked row index for the fill-down in afterDoOperation.
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        int row = evt.getRow();
        getPageCache().put("currentRow", String.valueOf(row));
    }

    /**
     * Rebinding replaces the rows, so the remembered row is cleared and the fill-down then asks
     * the user to select a row first.
     */
    @Override
    public void entryGridBindData(EntryGridBindDataEvent e) {
        getPageCache().remove("currentRow");
    }

    /**
     * Fetches the design domain model for the model type shown in the header, which
     * initBasicInformation sets, and parses it into the map of Categories and ElementTypes that
     * getPropertyByField walks.
     */
    private Map<String, Object> getExtControlDomainModel() {
        DesignMetadataServiceImpl dms = new DesignMetadataServiceImpl();
        String entityCache = dms.getDomainModelExt((String) getModel().getValue(KEY_MODEL_TYPE));
        return SerializationUtils.fromJsonString(entityCache, Map.class);
    }
}
