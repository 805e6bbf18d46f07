/*
 * Edits the business operations of an entity in a designer sub-page, keeping the working state as
 * JSON strings in the page cache rather than in the grid alone. On creation the entity's
 * operations are serialized into "value_cache" (as loaded) and "value" (the working list), one
 * grid row is created per operation, and the first one is loaded into the detail panel. Selecting
 * a row copies that operation into the detail fields, the refresh-field tree and an embedded
 * parameter-settings form, and caches it under "op". Dialog callbacks update "op", and the OK
 * button rebuilds an operation map from the fields and writes it back into "value". When the tab
 * is switched or merged, mergeModel turns "value" and the grid's network flags into property
 * actions. Extension lock types from ExtensibleDao decide which controls stay enabled for
 * operations whose ISV differs from the entity's.
 */
package kd.bos.newdevportal.entity.designer.operation;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.designer.PropertyEditHelper;
import kd.bos.designer.property.OperationEditPlugin;
import kd.bos.devportal.common.util.DesignerUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.OperationType;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.Property;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.operation.AbstractOpParameterPlugin;
import kd.bos.metadata.entity.operation.AuditParameter;
import kd.bos.metadata.entity.operation.CallListParameter;
import kd.bos.metadata.entity.operation.CopyEntryParameter;
import kd.bos.metadata.entity.operation.CopyParameter;
import kd.bos.metadata.entity.operation.DelParameter;
import kd.bos.metadata.entity.operation.EntryOpParameter;
import kd.bos.metadata.entity.operation.ExportParameter;
import kd.bos.metadata.entity.operation.FlowchartParameter;
import kd.bos.metadata.entity.operation.ImportParameter;
import kd.bos.metadata.entity.operation.ImportPreInsFile;
import kd.bos.metadata.entity.operation.JsParameter;
import kd.bos.metadata.entity.operation.NetCtrlOperation;
import kd.bos.metadata.entity.operation.NewEntryParameter;
import kd.bos.metadata.entity.operation.NoneParameter;
import kd.bos.metadata.entity.operation.OpenFormParameter;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.entity.operation.OperationParameter;
import kd.bos.metadata.entity.operation.PrintParameter;
import kd.bos.metadata.entity.operation.PushAndSaveParameter;
import kd.bos.metadata.entity.operation.SaveParameter;
import kd.bos.metadata.entity.operation.StatusConvertParameter;
import kd.bos.metadata.entity.operation.UnAuditParameter;
import kd.bos.metadata.entity.operation.ValidParameter;
import kd.bos.metadata.extensible.ExtLockTypeEnum;
import kd.bos.metadata.extensible.ExtensibleDao;
import kd.bos.metadata.form.rule.FieldId;
import kd.bos.newdevportal.designer.DesignerTabReLoadEvent;
import kd.bos.newdevportal.designer.DesignerTabRefreshEvent;
import kd.bos.newdevportal.designer.MergeDesignerTabDataEvent;
import kd.bos.newdevportal.designer.SwitchDesignerTabEvent;
import kd.bos.newdevportal.entity.AbstractEntityDesignerSubPagePlugin;

/**
 * Listens for row clicks on both entry grids and for check changes in the refresh-field tree. Most
 * shared state lives under string keys in the page cache, so any handler can run after a round
 * trip to the client.
 */
public class BusinessOperationsEditPlugin extends AbstractEntityDesignerSubPagePlugin
		implements RowClickEventListener, TreeNodeCheckListener {
	private static final String F_TYPE = "FType";

	private static final String F_SERVICE_PLUGIN = "FServicePlugin";

	private static final String F_PERMISSIONDES = "fpermissiondes";
	private static final String F_SERVICE_DESC = "fservicedesc";

	private static final String FIELD_TREE = "FieldTree";
	private static final String TAB_REFRESH_FIELDS = "tabrefreshfields";

	private static final String F_VALID_RULEDES = "fvalidruledes";

	private static final String F_SERVICE = "fservice";

	private static final String F_SERVICE_PLUGIN_KEY = "fserviceplugin";

	private static final String F_SUCCESS_MSG = "fsuccessmsg";

	private static final String F_SAVE_AND_SUBMIT = "fsaveandsubmit";

	private static final String FORM_ID = "formId";
	private static final String FTYPE = "ftype";
	private static final String FCODE = "fcode";
	private static final String FNAME = "fname";
	private static final String VALIDATIONS = "Validations";

	private static final String F_VALID_RULE = "FValidRule";

	private static final String OP_BIZ_RULES = "OpBizRules";

	private static final String PERMISSION_ITEM = "PermissionItem";

	private static final String F_PERMISSION = "fpermission";

	private static final String PARAMETER = "Parameter";
	private static final String META_CONTEXT = "MetaContext";

	private static final String REFRESH_FIELDS = "RefreshFields";

	private static final String FIELD_NAME = "fieldname";
	private static final String CHECK_NODES = "checkNodes";
	private static final String VALUE = "value";
	private static final String ITEM_ID = "ItemId";
	private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";
	private static final String TAB_PARA_SETTINGS_PAGE_ID = "TabParaSettings_PageId";
	private static final String OPERATE_PARAM = "OperateParam";
	private static final String META_TYPE = "metaType";

	private static final String REFRESH_FIELDS_ENTRY = "refreshfields";

	private static final String OPERATION_TYPE = "OperationType";
	private static final String ALL_RULE = "@all";
	private static final String ENTRY_KEY = "entryentity";
	private static final String BTN_OK = "btnok";
	private static final String ROW_KEY = "RowKey";
	private static final String OP_CODE = "opcode";
	private static final String OP_NAME = "opname";
	private static final String OP_TYPE = "optype";
	private static final String ENTITY_ID = "entityId";
	private static final String BTN_REMOVE = "btnremove";
	private static final String KEY = "Key";
	private static final String ID = "id";
	private static final String NAME = "name";

	private static final String KEY_OPERATIONS = "Operations";
	private static final String KEY_NAME = "Name";
	private static final String KEY_ID = "Id";
	private static final String KEY_ITEMS = "Items";
	private static final String KEY_OP = "op";
	private static final String KEY_ENTITY_META = "entitymeta";

	private static final String KEY_TYPE = "_Type_";
	private static final String KEY_CONTEXT_CACHE = "context_cache";
	private static final String KEY_SELECT_ROW_INFO_CACHE = "selectRowInfoCache";
	private static final String KEY_ROW = "row";
	private static final String KEY_OP_KEY = "opKey";
	private static final String KEY_ROW_CACHE = "rowCache";
	/**
	 * ISV identifiers from DesignerUtils. An operation or field whose IsvFlag is in this list and
	 * differs from the entity's or bill's ISV is the case that gets checked against extension lock
	 * types throughout this class.
	 */
	private static final List<String> isvList = DesignerUtils.ISV_LIST;

	@Override
	public void registerListener(EventObject e) {
		// btnok, btnremove and the four description fields are routed to click(). The toolbar's
		// new and delete items are routed to itemClick().
		addClickListeners(new String[] { F_VALID_RULEDES, F_PERMISSIONDES, F_SERVICE_PLUGIN, F_SERVICE_DESC, BTN_OK,
				BTN_REMOVE });
		addItemClickListeners(new String[] { "advcontoolbarap" });
		// The operation grid and the refresh-field grid share entryRowClick, which tells them
		// apart by entry key.
		EntryGrid entryGrid = this.getControl(ENTRY_KEY);
		entryGrid.addRowClickListener(this);
		EntryGrid refreshGrid = this.getControl(REFRESH_FIELDS_ENTRY);
		refreshGrid.addRowClickListener(this);
		TreeView fieldTree = this.getControl(FIELD_TREE);
		fieldTree.addTreeNodeCheckListener(this);
	}

	/**
	 * Produces the cached inputs that the rest of the page reads. It puts the entity's serialized
	 * Operations into "value_cache" and a two-part context into "context_cache", and it caches a
	 * PropertyEvent through PropertyEditHelper. The entity comes from the entityId custom
	 * parameter when that is not blank, and otherwise from the designer's current metadata, so
	 * refreshSelect can call it again after the metadata changes.
	 */
	private void getCustomParams() {

		String entityId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		EntityMetadata entityMetadata;
		if (StringUtils.isNotBlank(entityId)) {
			entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
		} else {
			entityMetadata = getEntityMetadata();
		}
		// The element type is the class name of the entity's first item. The Operations property
		// definition is looked up on that element type of the model's domain type.
		String elementType = entityMetadata.getItems().get(0).getClass().getSimpleName();
		String modelType = entityMetadata.getModelType();
		DomainModelType type = DomainModelTypeFactory.getDomainModelType(modelType, true);
		List<Property> props = type.getElementType(elementType).getProperties();
		Property operations = null;

		for (Property prop : props) {
			if (KEY_OPERATIONS.equals(prop.getPropertyName())) {
				operations = prop;
				break;
			}
		}
		// The loop only proves that the property exists. A domain model without an Operations
		// property on that element stops the page with a RuntimeException.
		if (operations == null) {
			throw new RuntimeException(ResManager.loadKDString("未找到属性定义",
					"BusinessOperationsEditPlugin_7", "bos-devportal-new-plugin", new Object[0]));
		}
		MetadataSerializer serializer = new MetadataSerializer(entityMetadata.getModelType());
		DomainModelBinder binder = serializer.getBinder();
		// The binder's language and inherit flag have to be set before either serializeToMap call
		// below, because both calls use this serializer.
		binder.setLCId(RequestContext.get().getLang().toString());
		binder.setWriteInheritFlag(true);

		Map<String, Object> data = serializer.serializeToMap(entityMetadata);

		List<Map<String, Object>> items = (List<Map<String, Object>>) data.get(KEY_ITEMS);
		// Items are keyed by Id in a LinkedHashMap, so serialization order is kept. Two items with
		// the same Id would collapse into the last one.
		Map<String, Map<String, Object>> itemMaps = new LinkedHashMap<>(items.size());
		for (Map<String, Object> itemData : items) {
			itemMaps.put(itemData.get(KEY_ID).toString(), itemData);
		}
		// Only the first item's Operations value is cached. It is the list that afterCreateNewData
		// turns into grid rows and that the lock checks compare against.
		Map<String, Object> item = serializer.serializeToMap(entityMetadata.getItems().get(0));
		Object value = item.get("Operations");
		String valueStr = SerializationUtils.toJsonString(value);
		this.getPageCache().put("value_cache", valueStr);
		// Index 0 holds the entity's item maps and index 1 holds one map carrying only _Type_.
		// loadOperationEditPage builds the field tree from index 0, and selectPermission reads
		// PermissionItems from the first map at index 0.
		List<List<Map<String, Object>>> context = new ArrayList<>(2);
		List<Map<String, Object>> contextEntity = new ArrayList<>(itemMaps.values());
		List<Map<String, Object>> contextForm = new ArrayList<>(1);
		Map<String, Object> map = new LinkedHashMap<>(1);
		// A model type of "BaseFormModel" gives "BasedataFormAp". Every other model type, for
		// example a bill model, gives "BillFormAp".
		String apType = "BaseFormModel".equals(modelType) ? "BasedataFormAp" : "BillFormAp";
		map.put(KEY_TYPE, apType);
		contextForm.add(map);
		context.add(contextEntity);
		context.add(contextForm);
		String contextStr = SerializationUtils.toJsonString(context);
		this.getPageCache().put(KEY_CONTEXT_CACHE, contextStr);
		String itemId = entityMetadata.getId();
		Map<String, Object> eventValue = new LinkedHashMap<>();
		eventValue.put("context", context);
		Map<String, Object> formParams = new LinkedHashMap<>(3);
		formParams.put(FORM_ID, this.getView().getFormShowParameter().getFormId());
		eventValue.put("form", formParams);
		// The event names the entity Id, the entitymeta meta type and the Operations property, and
		// it carries the context and this page's form id.
		PropertyEvent propertyEvent = new PropertyEvent(this, itemId, KEY_ENTITY_META, "Operations", eventValue);
		PropertyEditHelper.cachePropEventParam(this.getView(), propertyEvent);
	}

	/**
	 * Pushes a metadata update for the given text control that sets showClearButton to false on
	 * its editor.
	 */
	private void deleteTextClearButton(String buttonKey) {
		Map<String, Object> editor = new HashMap<>();
		Map<String, Object> item = new HashMap<>();
		editor.put("showClearButton", Boolean.valueOf(false));
		item.put("item", editor);
		this.getView().updateControlMetadata(buttonKey, item);
	}

	/**
	 * Runs once when the page opens. The order matters: modelType and billIsv must be cached
	 * before the lock checks read them, getCustomParams must run before value_cache is read, and
	 * grid rows must exist before initMultiOperation and initBusOperationExtensible walk them.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		deleteTextClearButton(F_VALID_RULEDES);
		deleteTextClearButton(F_SERVICE_PLUGIN_KEY);
		FormShowParameter fsp = this.getView().getFormShowParameter();
		// Stores this page's id in the show parameter and re-caches it, so forms opened later can
		// read the designer page id from it.
		fsp.setCustomParam("designerPageId", getView().getPageId());
		this.getView().cacheFormShowParameter();
		EntityMetadata entityMetadata = getEntityMetadata();
		this.getPageCache().put("modelType", entityMetadata.getModelType());
		this.getPageCache().put("billIsv", entityMetadata.getIsv());
		getCustomParams();
		String valueStr = this.getPageCache().get("value_cache");
		List<Map<String, Object>> value = (List<Map<String, Object>>) SerializationUtils.fromJsonString(valueStr,
				List.class);
		// A missing or null value_cache becomes an empty list. "value" is still written below, so
		// getOps and afterBindData always find a list.
		List<Map<String, Object>> ops = (value != null) ? value : new ArrayList<>();
		if (!ops.isEmpty()) {

			IDataModel model = getModel();
			// batchCreateNewEntryRow returns the created row indices in order. i advances only on
			// the last setValue of each operation, so all four fields of one operation go to the
			// same row.
			int[] rowKeys = model.batchCreateNewEntryRow("entryentity", ops.size());
			int i = 0;
			for (Map<String, Object> op : ops) {
				model.setValue("optype", op.get("OperationType"), rowKeys[i]);
				model.setValue("opcode", op.get("Key"), rowKeys[i]);
				model.setValue("opname", op.get("Name"), rowKeys[i]);
				model.setValue("id", op.get("Id"), rowKeys[i++]);
			}
		}
		// "value" is the working copy that later edits change. "value_cache" keeps the operations
		// as loaded for the base-versus-extension comparisons.
		this.getPageCache().put("value", SerializationUtils.toJsonString(ops));
		initMultiOperation();
		initBusOperationExtensible();
		// The first operation is loaded with row key 0, which also opens its parameter-settings
		// form.
		if (!ops.isEmpty()) {
			String key = (String) ops.get(0).get("Key");
			loadOperationEditPage(0, key);
		}
		// afterBindData reads rowCache to decide which row to reselect, so it starts at the first
		// row.
		int rowCache = 0;
		this.getPageCache().put("rowCache", String.valueOf(rowCache));
	}

	/**
	 * Reselects the last clicked operation row and replays its row click, so the detail panel
	 * matches the grid after each data binding. With an empty operation list nothing is selected.
	 */
	@Override
	public void afterBindData(EventObject e) {
		EntryGrid entryGrid = this.getControl(ENTRY_KEY);
		String value = this.getPageCache().get("value");
		List<Map<String, Object>> ops = (List<Map<String, Object>>) SerializationUtils.fromJsonString(value, List.class);
		if (!ops.isEmpty()) {
			String s = this.getPageCache().get("rowCache");
			int row = Integer.parseInt(s);
			entryGrid.selectRows(row);
			entryRowClick(new RowClickEvent(entryGrid, row));
		}

	}

	/**
	 * Applies extension locks that only matter when the entity's dev type is "2". A lock on the
	 * root entity's Operations field disables OK, new and delete for the whole page.
	 */
	private void initBusOperationExtensible() {
		EntityMetadata metadata = getEntityMetadata();
		String devType = metadata.getDevType();
		String id = metadata.getId();
		if ("2".equals(devType)) {
			ExtLockTypeEnum opLockType = ExtensibleDao.getExtLockType(metadata, "Field",
					metadata.getModelType(), metadata.getRootEntity().getPkId(), "Operations");
			if (ExtLockTypeEnum.lock == opLockType) {
				this.getView().setEnable(Boolean.FALSE, new String[] { BTN_OK, "new", "delete" });
			}
			// Maps operation Id to IsvFlag from the current root entity. Grid rows are matched by
			// their id column, so a row whose Id is not in the metadata gets a null ISV.
			List<Operation> operationList = metadata.getRootEntity().getOperations();
			Map<String, String> opIsv = new HashMap<>(operationList.size());
			for (Operation op : operationList) {
				opIsv.put(op.getId(), op.getIsv());
			}
			DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRY_KEY);
			for (DynamicObject operation : entryEntity) {
				String operationId = operation.getString(ID);
				// seq is used minus one as the zero-based row index for the per-row enable call.
				int operationRow = (Integer) operation.get("seq");
				if (isvList.contains(opIsv.get(operationId)) && !StringUtils.equals(metadata.getIsv(), opIsv.get(operationId))) {
					ExtLockTypeEnum extLockType = ExtensibleDao.getExtLockType(metadata, "Operation",
							metadata.getModelType(), operationId, "network");
					// The network cell stays editable unless the lock is "lock", or "speciallock"
					// with network already checked. For example, a speciallock row with network
					// unchecked can still be ticked, but once it is ticked it cannot be cleared.
					if ("lock".equals(extLockType.toString()) || ("speciallock".equals(extLockType.toString()) && operation.getBoolean("network"))) {
						this.getView().setEnable(Boolean.FALSE, operationRow - 1, new String[] { "network" });
					}
				}
			}
		}

	}

	/**
	 * Ticks the network checkbox on each grid row whose op code appears as an OperationKey in the
	 * main entity's NetworkControl list. It returns early when the entity has no such list. The
	 * first item is cast to MainEntity here.
	 */
	private void initMultiOperation() {
		EntityMetadata metadata = getEntityMetadata();
		List<NetCtrlOperation> networkControl = ((MainEntity) metadata.getItems().get(0)).getNetworkControl();
		if (networkControl == null) {
			return;
		}
		List<String> multiOperations = new ArrayList<>(networkControl.size());
		// Matching is by op code and is case-sensitive, because it uses List.contains on the keys.
		networkControl.forEach(net -> multiOperations.add(net.getOperationKey()));
		IDataModel model = getModel();
		DynamicObjectCollection entryEntity = model.getEntryEntity(ENTRY_KEY);
		for (DynamicObject entry : entryEntity) {
			String opCode = entry.getString(OP_CODE);
			if (multiOperations.contains(opCode)) {
				int row = entry.getInt("seq");
				getModel().setValue("network", Boolean.valueOf(true), row - 1);
			}
		}
		// The grid is refreshed once after all setValue calls, not once per row.
		this.getView().updateView(ENTRY_KEY);
	}

	/**
	 * Handles clicks from both grids. On the refresh-field grid it only sets the enable state of
	 * the remove button. On the operation grid it loads the clicked operation into the detail
	 * panel.
	 */
	@Override
	public void entryRowClick(RowClickEvent evt) {
		String entryKey = ((EntryGrid) evt.getSource()).getEntryKey();
		if (REFRESH_FIELDS_ENTRY.equals(entryKey)) {
			// The operation's original refresh fields are looked up in value_cache by the id in
			// the model, so fields added since the page opened have no IsvFlag entry.
			List<Map<String, Object>> ops = (List<Map<String, Object>>) SerializationUtils
					.fromJsonString(this.getPageCache().get("value_cache"), List.class);
			String entityId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
			String opId = (String) this.getModel().getValue(ID);
			Map<String, Object> curOp = new HashMap<>(16);
			for (Map<String, Object> op : ops) {
				if (StringUtils.equals(opId, String.valueOf(op.get(KEY_ID)))) {
					curOp = op;
					break;
				}
			}
			List<Map<String, String>> refFields = (List<Map<String, String>>) curOp.get("RefreshFields");
			String fieldIsv = "";
			// When the base operation has no refresh fields, nothing is inherited that could be
			// locked, so remove is enabled and the ISV check is skipped.
			Set<String> oriRefreshFields = ExtensibleDao.getBaseOperationPropIds(this.getView().getPageCache(), entityId,
					opId, REFRESH_FIELDS);
			if (oriRefreshFields == null || oriRefreshFields.isEmpty()) {
				this.getView().setEnable(Boolean.TRUE, new String[] { BTN_REMOVE });
				return;
			}
			DynamicObjectCollection entryEntity = getModel().getEntryEntity(REFRESH_FIELDS_ENTRY);
			String curField = entryEntity.get(evt.getRow()).getString(FIELD_NAME);
			for (Map<String, String> refField : refFields) {
				if (StringUtils.equals(curField, refField.get(KEY_ID))) {
					fieldIsv = refField.get("IsvFlag");
					break;
				}
			}
			// The lock type read here is cached by loadOperationEditPage. When the field comes
			// from another listed ISV but that lock type is neither lock nor speciallock, the
			// button keeps whatever state it had.
			if (isvList.contains(fieldIsv) && !StringUtils.equals(this.getPageCache().get("billIsv"), fieldIsv)) {
				String lockType = this.getPageCache().get("refreshfieldsafterop_locktype");
				if ("lock".equals(lockType) || "speciallock".equals(lockType)) {
					this.getView().setEnable(Boolean.FALSE, new String[] { BTN_REMOVE });
				}
			} else {
				this.getView().setEnable(Boolean.TRUE, new String[] { BTN_REMOVE });
			}
			return;
		}

		if (ENTRY_KEY.equals(entryKey)) {
			// Clicking an operation row ends any pending new operation, so the next OK edits the
			// clicked operation instead of appending one.
			this.getPageCache().remove("isNew");
			int row = evt.getRow();
			String opKey = (String) this.getModel().getValue(OP_CODE);
			Map<String, Object> selectRowInfo = new HashMap<>(2);
			selectRowInfo.put(KEY_ROW, Integer.valueOf(row));
			selectRowInfo.put(KEY_OP_KEY, opKey);
			// Row and op key are cached so refreshSelect can restore this selection after the
			// entity metadata changes.
			this.getPageCache().put(KEY_SELECT_ROW_INFO_CACHE, SerializationUtils.toJsonString(selectRowInfo));
			loadOperationEditPage(row, opKey);
			// rowCache is written after the page is loaded and is used by afterBindData to
			// reselect this row.
			this.getPageCache().put(KEY_ROW_CACHE, String.valueOf(row));
		}
	}

	/**
	 * Sets the enable state of the toolbar and the code field for one operation, from the lock on
	 * the root entity's Operations field and the operation's IsvFlag taken from "value". It
	 * rereads the entity metadata from the entityId custom parameter on every call.
	 */
	private void lockDeleteBtn(String opId) {
		String entityId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
		String pkId = entityMetadata.getRootEntity().getPkId();
		String lockType = ExtensibleDao
				.getExtLockType(entityMetadata, "Field", entityMetadata.getModelType(), pkId, "Operations")
				.toString();
		List<Map<String, Object>> ops = getOps();
		String opIsv = "";
		for (Map<String, Object> op : ops) {
			if (StringUtils.isNotBlank(opId) && opId.equals(op.get(KEY_ID))) {
				opIsv = String.valueOf(op.get("IsvFlag"));
				break;
			}
		}
		// "lock" disables new, delete and flexpanelap8 whatever the operation. Under
		// "speciallock", delete is disabled only for an operation from another listed ISV, and for
		// such an operation under any other lock type the delete state is left unchanged.
		if ("lock".equals(lockType)) {
			this.getView().setEnable(Boolean.FALSE, new String[] { "new", "delete", "flexpanelap8" });
		} else if (isvList.contains(opIsv) && !StringUtils.equals(entityMetadata.getIsv(), opIsv)) {
			if ("speciallock".equals(lockType)) {
				this.getView().setEnable(Boolean.FALSE, new String[] { "delete" });
			}
		} else {
			this.getView().setEnable(Boolean.TRUE, new String[] { "delete" });
		}
		// The code field is disabled only when all hold: the dev type is "2", global extension
		// limits are on, and the operation comes from another listed ISV. Otherwise it is
		// re-enabled.
		if ("2".equals(entityMetadata.getDevType()) && entityMetadata.isEnableGlobalExtLimits()
				&& isvList.contains(opIsv) && !StringUtils.equals(entityMetadata.getIsv(), opIsv)) {
			this.getView().setEnable(Boolean.FALSE, new String[] { "fcode" });
		} else {
			this.getView().setEnable(Boolean.TRUE, new String[] { "fcode" });
		}
	}

	/**
	 * Loads one operation, found by key in "value", into every part of the detail panel. The parts
	 * are the header fields, the other-control tab, the parameter-settings form, the refresh-field
	 * tree and grid, and the cached "op" map that dialog callbacks and OK later read and extend.
	 */
	private void loadOperationEditPage(int rowKey, String opKey) {
		// getCurrentOp returns an empty map when no key matches, for example the empty key that
		// deleteOperation passes. The fields below are then set from nulls.
		Map<String, Object> op = getCurrentOp(opKey);
		String opId = (String) op.get("Id");
		lockDeleteBtn(opId);
		// RowKey is only added to this freshly deserialized map and the map later cached as "op".
		// The "value" list itself is not changed here.
		op.put("RowKey", Integer.valueOf(rowKey));
		if (op != null) {
			IDataModel model = getModel();
			model.setValue(FTYPE, op.get("OperationType"));
			model.setValue(FCODE, op.get(KEY));
			model.setValue(FNAME, op.get(KEY_NAME));
			updateTabOtherControl(opKey);

			// A row key of -1 means no operation is selected, so any open settings form is closed
			// instead of being reloaded.
			if (rowKey != -1) {
				boolean isIsv = true;
				// isIsv starts true and turns false only when the operation's IsvFlag is a listed
				// ISV that differs from the entity's. For example, an operation flagged with the
				// entity's own ISV stays true and is shown without lock restrictions.
				if (isvList.contains(String.valueOf(op.get("IsvFlag")))) {
					isIsv = StringUtils.equals(this.getEntityMetadata().getIsv(),
							String.valueOf(op.get("IsvFlag")));
				}
				this.getPageCache().put("opIsIsv", String.valueOf(isIsv));
				showParameterSettings(op.get("OperationType"), op.get("Parameter"), (String) op.get(KEY_ID), isIsv);
			} else {

				closeParameterSettings();
			}
		} else {
			op = new HashMap<>();
			op.put(KEY_TYPE, "Operation");
		}
		String contextCache = this.getPageCache().get(KEY_CONTEXT_CACHE);
		List<List<Map<String, Object>>> context = (List<List<Map<String, Object>>>) SerializationUtils
				.fromJsonString(contextCache, List.class);
		List<Map<String, Object>> billContext = context.get(0);
		Map<String, Object> fieldTree = EntityMetadataUtil.getBillFieldTree(billContext);

		// The tree is rebuilt from the entity items in context index 0, with Id, Name and Items as
		// the node keys.
		TreeNode root = TreeNode.Parse("", fieldTree, "Id", "Name", "Items");
		TreeView tree = this.getView().getControl(FIELD_TREE);
		// Checks from the previously shown operation are cleared before the new root is added, so
		// checked nodes never carry over between operations.
		List<String> selNodeIds = tree.getTreeState().getCheckedNodeIds();
		tree.uncheckNodes(selNodeIds);
		tree.addNode(root);
		tree.updateNode(root);

		// The serialized tree is kept so treeNodeCheck can resolve node ids and tell leaves from
		// parents without rebuilding it.
		this.getPageCache().put("FieldTree", SerializationUtils.toJsonString(root));
		String entityId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
		ExtLockTypeEnum lockTypeRefresh = ExtensibleDao.getExtLockType(entityMetadata, "Operation",
				this.getPageCache().get("modelType"), opId, "refreshfieldsafterop");
		// Cached for entryRowClick, which decides the remove button state on the refresh-field
		// grid from this operation's lock type.
		this.getPageCache().put("refreshfieldsafterop_locktype", lockTypeRefresh.toString());
		List<TreeNode> checkNodes = new ArrayList<>();
		List<String> checkNodeIds = new ArrayList<>();
		getModel().deleteEntryData("refreshFields");
		if (op.containsKey("RefreshFields") && (op.get("RefreshFields") instanceof List)) {
			List<Map<String, Object>> fieldIds = (List<Map<String, Object>>) op.get("RefreshFields");
			IDataModel model = getModel();
			for (Map<String, Object> fieldId : fieldIds) {
				TreeNode node = root.getTreeNode((String) fieldId.get(KEY_ID), 16);
				if (node != null) {
					node.setDisabled(isLockTreeNode((String) fieldId.get(KEY_ID), entityMetadata, lockTypeRefresh, op));
					// Only leaf nodes are checked and given a grid row. A parent Id in
					// RefreshFields only gets its disabled flag set.
					if (node.getChildren() == null) {
						checkNodes.add(node);
						checkNodeIds.add(node.getId());
						int rowindex = model.createNewEntryRow("refreshFields");
						model.setValue(FIELD_NAME, node.getId(), rowindex);
						model.setValue("displayname", node.getText(), rowindex);
					}
				}
			}
			tree.checkNodes(checkNodes);
		}
		// This list is the baseline that treeNodeCheck compares the tree state against to see
		// which nodes the user just checked or unchecked.
		this.getPageCache().put("checkNodes", SerializationUtils.toJsonString(checkNodeIds));

		this.getPageCache().put("op", SerializationUtils.toJsonString(op));
		setVisible();
	}

	/**
	 * Decides whether one refresh field's tree node is disabled. It returns true only when all
	 * hold: the dev type is "2", the operation has a non-blank Id and comes from another listed
	 * ISV, the field's IsvFlag in the originally loaded operation is a listed ISV other than the
	 * bill's, and the refresh lock type is speciallock.
	 */
	private boolean isLockTreeNode(String curFieldId, EntityMetadata entityMetadata, ExtLockTypeEnum lockTypeRefresh,
								   Map<String, Object> op) {
		boolean lock = false;
		if (!"2".equals(entityMetadata.getDevType())) {
			return lock;
		}
		String opId = String.valueOf(op.get(KEY_ID));
		if (StringUtils.isBlank(opId)) {
			return lock;
		}
		String opIsv = String.valueOf(op.get("IsvFlag"));

		if (isvList.contains(opIsv) && !StringUtils.equals(entityMetadata.getIsv(), opIsv)) {
			// The field's ISV comes from value_cache rather than "value", so it reflects the
			// operation as loaded from metadata.
			List<Map<String, Object>> ops = (List<Map<String, Object>>) SerializationUtils
					.fromJsonString(this.getPageCache().get("value_cache"), List.class);
			Map<String, Object> curOp = new HashMap<>(16);
			for (Map<String, Object> operation : ops) {
				if (StringUtils.equals(opId, String.valueOf(operation.get(KEY_ID)))) {
					curOp = operation;
					break;
				}
			}
			List<Map<String, String>> refFields = (List<Map<String, String>>) curOp.get("RefreshFields");
			String fieldIsv = "";
			for (Map<String, String> refField : refFields) {
				if (StringUtils.equals(curFieldId, refField.get(KEY_ID))) {
					fieldIsv = refField.get("IsvFlag");
					break;
				}
			}
			if (isvList.contains(fieldIsv) && !StringUtils.equals(this.getPageCache().get("billIsv"), fieldIsv)
					&& ExtLockTypeEnum.speciallock.equals(lockTypeRefresh)) {
				lock = true;
			}
			return lock;
		}
		return lock;
	}

	/**
	 * Copies the other-control values of the operation with the given key into the model, then
	 * sets per-control enable states. Every restriction applies only when the operation comes from
	 * another listed ISV; for the entity's own operations all of these controls are enabled.
	 */
	private void updateTabOtherControl(String opKey) {
		Map<String, Object> op = getCurrentOp(opKey);

		Object validations = op.get(VALIDATIONS);
		// A blank or null Validations value becomes an empty list, so the rule field always holds
		// valid JSON.
		List<Map<String, Object>> fvalidRuleList = (StringUtils.isBlank(validations)) ? new ArrayList<>()
				: (List<Map<String, Object>>) validations;
		this.getModel().setValue(F_VALID_RULE, SerializationUtils.toJsonString(fvalidRuleList));
		setFValidRuleDes(fvalidRuleList);

		Object serverService = op.get(OP_BIZ_RULES);
		List<Map<String, Object>> rules = (StringUtils.isBlank(serverService)) ? new ArrayList<>()
				: (List<Map<String, Object>>) serverService;
		this.getModel().setValue(F_SERVICE, SerializationUtils.toJsonString(serverService));
		setFServiceDes(rules);

		// A blank PermissionItem becomes an empty map. setFPermissiondes then writes an empty
		// description, because the map has no ItemId.
		Map<String, Object> permission = (StringUtils.isBlank(op.get(PERMISSION_ITEM))) ? new HashMap<>()
				: (Map<String, Object>) op.get(PERMISSION_ITEM);
		this.getModel().setValue(F_PERMISSION, SerializationUtils
				.toJsonString((permission != null) ? permission : new HashMap<String, Object>()));
		setFPermissiondes(permission);
		// The operation Id for the lock lookups is read from the grid's id column, not from the op
		// map.
		String opId = (String) this.getModel().getValue("id");
		String entityId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
		String opIsv = String.valueOf(op.get("IsvFlag"));
		if (isvList.contains(opIsv) && !StringUtils.equals(getEntityMetadata().getIsv(), opIsv)) {
			String perm = (String) this.getModel().getValue(F_PERMISSIONDES);
			ExtLockTypeEnum lockType = ExtensibleDao.getExtLockType(entityMetadata, "Operation",
					this.getPageCache().get("modelType"), opId, "permission");
			Set<String> oriPerm = ExtensibleDao.getBaseOperationPropIds(this.getView().getPageCache(), entityId, opId,
					"PermissionItemId");
			// Permission locking: "lock" always disables the field. "speciallock" disables it only
			// when a permission is set and the base operation already had permission item ids. Any
			// other lock type enables it.
			if ("lock".equals(lockType.toString()))
				this.getView().setEnable(Boolean.FALSE, new String[] { F_PERMISSIONDES });
			else if ("speciallock".equals(lockType.toString()) && StringUtils.isNotBlank(perm) && !oriPerm.isEmpty()) {
				this.getView().setEnable(Boolean.FALSE, new String[] { F_PERMISSIONDES });
			} else {
				this.getView().setEnable(Boolean.TRUE, new String[] { F_PERMISSIONDES });
			}
		} else {
			this.getView().setEnable(Boolean.TRUE, new String[] { F_PERMISSIONDES });
		}

		Object plugins = op.get("Plugins");
		this.getModel().setValue(F_SERVICE_PLUGIN, SerializationUtils
				.toJsonString((plugins != null) ? plugins : new ArrayList<>()));
		this.getModel().setValue("FConfirmMsg", op.get("ConfirmMsg"));
		this.getModel().setValue("FSuccessMsg", op.get("SuccessMsg"));
		this.getModel().setValue("FLogEnable", op.get("LogEnable"));
		this.getModel().setValue("FOpMessageEnable", op.get("OpMessageEnable"));
		this.getModel().setValue("FSaveAndSubmit", op.get("SaveAndSubmit"));
		if (isvList.contains(opIsv) && !StringUtils.equals(getEntityMetadata().getIsv(), opIsv)) {
			ExtLockTypeEnum lockTypeMsg = ExtensibleDao.getExtLockType(entityMetadata, "Operation",
					this.getPageCache().get("modelType"), opId, "operationprompt");
			if ("lock".equals(lockTypeMsg.toString()))
				this.getView().setEnable(Boolean.FALSE, new String[] { "fconfirmmsg", F_SUCCESS_MSG });
			else {
				this.getView().setEnable(Boolean.TRUE, new String[] { "fconfirmmsg", F_SUCCESS_MSG });
			}
			ExtLockTypeEnum lockTypeLog = ExtensibleDao.getExtLockType(entityMetadata, "Operation",
					this.getPageCache().get("modelType"), opId, "writeoperationlog");
			boolean logEnable = false;
			boolean opMessageEnable = false;
			// The parent entity's operation with the same Id supplies the inherited log and reason
			// flags. These flags decide the speciallock case below.
			EntityMetadata parentMetadata = (EntityMetadata) MetadataDao.readMeta(entityMetadata.getParentId(),
					MetaCategory.Entity);
			if (parentMetadata != null) {
				List<Operation> operations = parentMetadata.getRootEntity().getOperations();
				if (operations != null && !operations.isEmpty()) {
					Optional<Operation> first = operations.stream().filter(o -> opId.equals(o.getId())).findFirst();
					if (first.isPresent()) {
						Operation operation = first.get();
						logEnable = operation.isLogEnable();
						opMessageEnable = operation.isOpMessageEnable();
					}
				}
			}
			if ("lock".equals(lockTypeLog.toString())) {
				this.getView().setEnable(Boolean.FALSE, new String[] { "flogenable" });
			} else if ("speciallock".equals(lockTypeLog.toString()) && logEnable) {
				this.getView().setEnable(Boolean.FALSE, new String[] { "flogenable" });
			} else {
				this.getView().setEnable(Boolean.TRUE, new String[] { "flogenable" });
			}
			ExtLockTypeEnum lockTypeReason = ExtensibleDao.getExtLockType(entityMetadata, "Operation",
					this.getPageCache().get("modelType"), opId, "recordoperationreason");
			if ("lock".equals(lockTypeReason.toString())) {
				this.getView().setEnable(Boolean.FALSE, new String[] { "fopmessageenable" });
			} else if ("speciallock".equals(lockTypeReason.toString()) && opMessageEnable) {
				this.getView().setEnable(Boolean.FALSE, new String[] { "fopmessageenable" });
			} else {
				this.getView().setEnable(Boolean.TRUE, new String[] { "fopmessageenable" });
			}
			ExtLockTypeEnum lockTypeRefresh = ExtensibleDao.getExtLockType(entityMetadata, "Operation",
					this.getPageCache().get("modelType"), opId, "refreshfieldsafterop");
			TreeView treeView = getControl("fieldtree");
			// A locked refresh list makes the tree single-select and disables remove. Under
			// speciallock the tree stays multi-select, and per-node locking is left to
			// isLockTreeNode and entryRowClick.
			if ("lock".equals(lockTypeRefresh.toString())) {
				treeView.setMulti(Boolean.FALSE);
				this.getView().setEnable(Boolean.FALSE, new String[] { BTN_REMOVE });
			} else if ("speciallock".equals(lockTypeRefresh.toString())) {
				treeView.setMulti(Boolean.TRUE);
			} else {
				treeView.setMulti(Boolean.TRUE);
				this.getView().setEnable(Boolean.TRUE, new String[] { BTN_REMOVE });
			}
		} else {
			TreeView treeView = getControl("fieldtree");
			treeView.setMulti(Boolean.TRUE);
			this.getView().setEnable(Boolean.TRUE, new String[] { "fconfirmmsg", F_SUCCESS_MSG, "flogenable", "fopmessageenable", BTN_REMOVE });
		}
	}

	/**
	 * Blanks every field of the other-control tab and resets both flags to false for a newly
	 * chosen operation type. Permission is enabled because the new operation carries no inherited
	 * lock.
	 */
	private void clearOtherTagContent() {
		IDataModel model = getModel();
		// The values are set between beginInit and endInit, and the tab container is refreshed
		// once at the end with updateView.
		model.beginInit();
		model.setValue(F_VALID_RULEDES, null);
		model.setValue(F_VALID_RULE, null);
		model.setValue(F_SERVICE_DESC, null);
		model.setValue(F_SERVICE, null);
		model.setValue(F_PERMISSIONDES, null);
		model.setValue(F_PERMISSION, null);
		model.setValue(F_SERVICE_PLUGIN_KEY, null);
		model.setValue("fconfirmmsg", null);
		model.setValue(F_SUCCESS_MSG, null);
		model.setValue("flogenable", Boolean.valueOf(false));
		model.setValue("fopmessageenable", Boolean.valueOf(false));
		model.endInit();
		this.getView().setEnable(Boolean.TRUE, new String[] { F_PERMISSIONDES });
		this.getView().updateView("tabothercontrol");
	}

	/**
	 * Joins rule descriptions with ", ", turning a missing description into an empty string. For
	 * [{Description:"A"},{Description:"B"}] the field becomes "A, B". A leading blank description
	 * adds no separator, so ["", "B"] gives "B". A list that StringUtils.isBlank treats as blank
	 * leaves the field unchanged.
	 */
	public void setFValidRuleDes(List<Map<String, Object>> fvalidRuleList) {

		if (!StringUtils.isBlank(fvalidRuleList)) {
			String fvalidruledes = "";
			StringBuilder bld = new StringBuilder();
			for (Map<String, Object> map : fvalidRuleList) {
				String des = (map.get("Description") == null) ? "" : (String) map.get("Description");
				bld.append(StringUtils.isBlank(fvalidruledes) ? des : (", " + des));
				fvalidruledes = bld.toString();
			}
			getModel().beginInit();
			getModel().setValue(F_VALID_RULEDES, fvalidruledes);
			getModel().endInit();
			this.getView().updateView(F_VALID_RULEDES);
		}
	}

	/**
	 * Joins service names with ", " in the same way as setFValidRuleDes. This one sets the value
	 * without an init bracket or a view update. A blank list leaves the description as it was.
	 */
	public void setFServiceDes(List<Map<String, Object>> fserviceList) {
		if (!StringUtils.isBlank(fserviceList)) {
			String val = "";
			StringBuilder bld = new StringBuilder();
			for (Map<String, Object> element : fserviceList) {
				String des = (element.get(KEY_NAME) == null) ? "" : element.get(KEY_NAME).toString();
				bld.append(StringUtils.isBlank(val) ? des : (", " + des));
				val = bld.toString();
			}
			getModel().setValue(F_SERVICE_DESC, val);
		}
	}

	/**
	 * Shows the name of the permission item referenced by ItemId. It loads the item through
	 * getPermItemsByIds and writes an empty string when there is no map or no ItemId.
	 */
	public void setFPermissiondes(Map<String, Object> permission) {
		getModel().beginInit();
		if ((permission != null) && permission.containsKey("ItemId")) {
			List<String> permissionIds = new ArrayList<>();
			permissionIds.add((String) permission.get("ItemId"));

			Map<String, String> permissionMap = getPermItemsByIds(permissionIds);
			getModel().setValue(F_PERMISSIONDES, permissionMap.get("name"));
		} else {
			getModel().setValue(F_PERMISSIONDES, "");
		}
		getModel().endInit();
		this.getView().updateView(F_PERMISSIONDES);
	}

	/**
	 * Opens the settings form for an operation type inside the TabParaSettings container,
	 * replacing any form already open there. Its page id is cached, because
	 * createOperationParameter reads the parameter back from that form when OK is pressed.
	 */
	private void showParameterSettings(Object opType, Object parameter, String opId, boolean isIsv) {
		closeParameterSettings();
		// Falls back to ide_nonepara when the type is not in OperationTypeCache or defines no
		// setting form.
		String formid = "ide_nonepara";
		OperationType operationType = OperationTypeCache.LoadSingle(opType.toString());
		if ((operationType != null) && StringUtils.isNotBlank(operationType.getSettingFormId())) {
			formid = operationType.getSettingFormId();
		}
		if (formid != null) {
			String contextCache = this.getPageCache().get(KEY_CONTEXT_CACHE);
			List<List<Map<String, Object>>> formContext = (List<List<Map<String, Object>>>) SerializationUtils
					.fromJsonString(contextCache, List.class);

			FormShowParameter paraSettings = new FormShowParameter();
			paraSettings.getOpenStyle().setShowType(ShowType.InContainer);
			paraSettings.getOpenStyle().setTargetKey("TabParaSettings");
			paraSettings.setFormId(formid);
			paraSettings.setCustomParam("MetaContext", formContext);
			paraSettings.setCustomParam("Parameter", parameter);
			paraSettings.setCustomParam("OpType", opType);
			paraSettings.setCustomParam("opId", opId);
			paraSettings.setCustomParam(ENTITY_ID,
					this.getView().getFormShowParameter().getCustomParam(ENTITY_ID));
			// Lock restrictions are looked up only for an operation that is not the entity's own.
			// "lock" opens the form read-only, and "speciallock" is passed on as the lockType
			// custom parameter for the form to apply.
			if (!isIsv) {
				String entityId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
				EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId,
						MetaCategory.Entity);
				ExtLockTypeEnum lockType = ExtensibleDao.getOperationExtLockType(entityMetadata, "Operation",
						this.getPageCache().get("modelType"), opId, (String) opType, "parameter");
				if ("lock".equals(lockType.toString())) {
					paraSettings.setStatus(OperationStatus.VIEW);
				} else if ("speciallock".equals(lockType.toString())) {
					paraSettings.setCustomParam("lockType", "speciallock");
				}
			}
			this.getView().showForm(paraSettings);
			this.getPageCache().put("TabParaSettings_PageId", paraSettings.getPageId());
		}
	}

	/**
	 * Closes the settings form whose page id is cached, sends the close action to the client and
	 * forgets the id. When no id is cached it does nothing.
	 */
	private void closeParameterSettings() {
		String pageId = this.getPageCache().get("TabParaSettings_PageId");
		if (pageId != null) {
			IFormView view = this.getView().getView(pageId);
			view.close();
			this.getView().sendFormAction(view);
			this.getPageCache().remove("TabParaSettings_PageId");
		}
	}

	/**
	 * Returns a map with at most one key, "name", taken from perm_permitem objects loaded from
	 * cache. When several ids load, the last entry iterated wins, and a null or empty id list
	 * returns an empty map.
	 */
	private Map<String, String> getPermItemsByIds(List<String> ids) {
		Map<String, String> permItems = new HashMap<>(16);
		if ((ids == null) || ids.isEmpty()) {
			return permItems;
		}

		String entityType = "perm_permitem";
		Map<Object, DynamicObject> loadFromCache = BusinessDataReader.loadFromCache(ids.toArray(),
				EntityMetadataCache.getDataEntityType(entityType));

		for (Map.Entry<Object, DynamicObject> entry : loadFromCache.entrySet()) {
			DynamicObject dynamicObject = entry.getValue();
			permItems.put("name", dynamicObject.get(NAME).toString());
		}
		return permItems;
	}

	/**
	 * Matches the key case-insensitively and returns the first match from a newly deserialized
	 * list. Changes to the returned map do not reach "value" unless the list is written back. It
	 * returns a new empty map when nothing matches.
	 */
	private Map<String, Object> getCurrentOp(String key) {
		List<Map<String, Object>> ops = getOps();
		for (Map<String, Object> op : ops) {
			if (key.equalsIgnoreCase((String) op.get(KEY))) {
				return op;
			}
		}
		return new HashMap<>();
	}

	private List<Map<String, Object>> getOps() {
		return SerializationUtils.fromJsonStringToList(this.getPageCache().get("value"), Map.class);
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		String key = evt.getItemKey();
		// Item keys are lowercased with Locale.ENGLISH so the comparison does not depend on the
		// server's default locale.
		switch (key.toLowerCase(Locale.ENGLISH)) {
			case "new":
				addOperation();
				break;
			case "delete":
				deleteOperation();
				break;
		}
	}

	/**
	 * Opens the operation-type picker as a modal dialog. The entity id is passed through, and
	 * closedCallBack receives the choice under selectOperateType.
	 */
	private void addOperation() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("ide_operationtypeselect");
		parameter.setCustomParam(ENTITY_ID,
				this.getView().getFormShowParameter().getCustomParam(ENTITY_ID));
		parameter.setCloseCallBack(new CloseCallBack(this, "selectOperateType"));
		this.getView().showForm(parameter);
	}

	/**
	 * Removes the focused operation from both "value" and the grid, then loads a neighbour into
	 * the detail panel. With no focused row it only shows a tip.
	 */
	private void deleteOperation() {
		AbstractGrid grid = getView().getControl(ENTRY_KEY);
		int rowIndex = grid.getEntryState().getFocusRow();
		if (rowIndex < 0) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
							"BusinessOperationsEditPlugin_0", "bos-devportal-new-plugin", new Object[0]));
			return;
		}
		String opKey = (String) getModel().getValue(OP_CODE, rowIndex);
		List<Map<String, Object>> ops = getOps();
		for (int i = 0; i < ops.size(); i++) {
			Map<String, Object> item = ops.get(i);
			// The operation is found by code, case-insensitively, and the grid row removed is the
			// focused row. This relies on the list and the grid holding operations in the same
			// order.
			if (opKey.equalsIgnoreCase((String) item.get(KEY))) {
				ops.remove(i);
				this.getPageCache().put("value", SerializationUtils.toJsonString(ops));
				getModel().deleteEntryRow(ENTRY_KEY, rowIndex);
				// A pending new operation is dropped with the delete, so the next save edits the
				// operation shown.
				this.getPageCache().remove("isNew");
				// After the last operation is removed, the panel is emptied by loading row -1 with
				// an empty key.
				if (ops.isEmpty()) {
					loadOperationEditPage(-1, "");
					return;
				}
				// The previous operation is selected when there is one. For example, deleting the
				// third of a, b, c loads b at row 1. Deleting row 0 selects the new row 0, which
				// held the former second operation.
				if (rowIndex != 0) {
					String upOpKey = (String) ops.get(i - 1).get(KEY);
					loadOperationEditPage(rowIndex - 1, upOpKey);
					Map<String, Object> selectRowInfo = new HashMap<>(2);
					selectRowInfo.put("row", Integer.valueOf(rowIndex - 1));
					selectRowInfo.put("opKey", upOpKey);
					this.getPageCache().put("selectRowInfoCache", SerializationUtils.toJsonString(selectRowInfo));
				} else {
					EntryGrid entryGrid = this.getControl(ENTRY_KEY);
					entryGrid.selectRows(0);
					String upOpKey = (String) ops.get(0).get(KEY);
					loadOperationEditPage(0, upOpKey);
					Map<String, Object> selectRowInfo = new HashMap<>(2);
					selectRowInfo.put("row", Integer.valueOf(0));
					selectRowInfo.put("opKey", upOpKey);
					this.getPageCache().put("selectRowInfoCache", SerializationUtils.toJsonString(selectRowInfo));
				}
				break;
			}
		}
	}

	/**
	 * Dispatches clicks by control key, case-insensitively: OK saves and remove drops refresh
	 * fields. Each description field opens its own selection dialog.
	 */
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if ("btnok".equalsIgnoreCase(key)) {
			saveOperationEdit();
		} else if (F_VALID_RULEDES.equalsIgnoreCase(key)) {
			selectValidRules();
		} else if (F_PERMISSIONDES.equalsIgnoreCase(key)) {
			selectPermission();
		} else if (F_SERVICE_PLUGIN.equalsIgnoreCase(key)) {
			selectServicePlugins();
		} else if (BTN_REMOVE.equalsIgnoreCase(key)) {
			removeRefreshFields();
		} else if (F_SERVICE_DESC.equalsIgnoreCase(key)) {
			selectService();
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		// A dialog closed without return data, for example cancelled, changes nothing.
		if (evt.getReturnData() == null) {
			return;
		}
		String actionId = evt.getActionId();
		// A newly picked operation type starts a pending new operation. The isNew flag makes
		// saveOperationEdit append instead of edit, and the cached "op" becomes the dialog's
		// returned map, which getOperation later completes.
		if ("selectOperateType".equalsIgnoreCase(actionId)) {
			this.getView().setEnable(Boolean.TRUE, new String[] { FCODE });
			this.getPageCache().put("isNew", "isNewOperation");
			Map<String, Object> op = (Map<String, Object>) evt.getReturnData();

			getModel().setValue(FTYPE, op.get("FType"));
			getModel().setValue(FCODE, op.get("FCode"));
			getModel().setValue(FNAME, op.get("FName"));

			this.getPageCache().put("op", SerializationUtils.toJsonString(op));
			// The parameter form gets a null parameter and isIsv false, so the lock lookup in
			// showParameterSettings runs for the new operation.
			showParameterSettings(op.get("FType"), null, (String) op.get(KEY_ID), false);

			setVisible();
			clearOtherTagContent();
			TreeView treeView = getControl("fieldtree");
			treeView.setMulti(Boolean.TRUE);
			this.getView().setEnable(Boolean.TRUE, new String[] { F_PERMISSIONDES, "fconfirmmsg", F_SUCCESS_MSG, "flogenable", "fopmessageenable", BTN_REMOVE });
		} else if ("selectServicePlugins".equalsIgnoreCase(actionId)) {
			Map<String, Object> ret = (Map<String, Object>) evt.getReturnData();
			List<Map<String, Object>> plugins = (List<Map<String, Object>>) ret.get("value");
			getModel().setValue(F_SERVICE_PLUGIN, SerializationUtils.toJsonString(plugins));
		} else if ("setValidRules".equalsIgnoreCase(actionId)) {
			Map<String, Object> op = (Map<String, Object>) SerializationUtils
					.fromJsonString(this.getPageCache().get("op"), Map.class);

			getModel().setValue(F_VALID_RULE, SerializationUtils.toJsonString(evt.getReturnData()));
			setFValidRuleDes(StringUtils.isBlank(evt.getReturnData()) ? new ArrayList<>()
					: (List<Map<String, Object>>) evt.getReturnData());

			op.put("Validations", evt.getReturnData());

			this.getPageCache().put("op", SerializationUtils.toJsonString(op));
		} else if ("selectPermitems".equals(actionId)) {
			Map<String, Object> op = (Map<String, Object>) SerializationUtils
					.fromJsonString(this.getPageCache().get("op"), Map.class);
			// Makes sure PermissionItem is a map before it is replaced by the returned selection.
			if ((!op.containsKey("PermissionItem")) || (op.get("PermissionItem") == null)
					|| (!(op.get("PermissionItem") instanceof Map))) {
				op.put("PermissionItem", new HashMap<>());
			}
			Map<String, Object> permitems = (Map<String, Object>) evt.getReturnData();
			Map<String, Object> listPermitems = (Map<String, Object>) permitems.get("value");
			setFPermissiondes(listPermitems);
			getModel().setValue(F_PERMISSION, SerializationUtils.toJsonString(listPermitems));

			op.put("PermissionItem", listPermitems);

			// The selected item's ItemId is also stored flat as PermissionItemId. propertyChanged
			// removes both keys together.
			Object itemId = listPermitems.get("ItemId");
			op.put("PermissionItemId", itemId);

			this.getPageCache().put("op", SerializationUtils.toJsonString(op));
		} else if ("operationService".equals(actionId)) {
			Map<String, Object> op = (Map<String, Object>) SerializationUtils
					.fromJsonString(this.getPageCache().get("op"), Map.class);

			op.put("OpBizRules", evt.getReturnData());
			this.getPageCache().put("op", SerializationUtils.toJsonString(op));

			setFServiceDes((List<Map<String, Object>>) evt.getReturnData());
			getModel().setValue(F_SERVICE, SerializationUtils.toJsonString(evt.getReturnData()));
		}
	}

	/**
	 * Appends to a freshly read copy of "value" and writes it back, so the operation is kept once
	 * the cache is updated.
	 */
	private void appendOp(Map<String, Object> op) {
		List<Map<String, Object>> ops = getOps();
		ops.add(op);
		this.getPageCache().put("value", SerializationUtils.toJsonString(ops));
	}

	/**
	 * Saves the operation in the detail panel, either replacing the existing entry with the same
	 * Id or appending a new one while isNew is set. In both cases it ends by clicking the saved
	 * row, which reloads the panel from the updated "value".
	 */
	private void saveOperationEdit() {
		String opType = (String) getModel().getValue(FTYPE);
		if (StringUtils.isBlank(opType)) {
			this.getView().showTipNotification(
					ResManager.loadKDString("请先新增操作。", "BusinessOperationsEditPlugin_1", "bos-devportal-new-plugin",
							new Object[0]));
			return;
		}
		List<Map<String, Object>> ops = getOps();
		Map<String, Object> data = getOperation();
		// getOperation returns null only after it has shown its own error, so nothing more is
		// reported here.
		if (data == null) {
			return;
		}
		if (ops != null) {
			for (Map<String, Object> op : ops) {
				// An operation code may appear only once. Another entry with the same Key but a
				// different Id blocks the save.
				if (op.get(KEY).equals(data.get(KEY)) && !op.get(KEY_ID).equals(data.get(KEY_ID))) {
					this.getView()
							.showTipNotification(
									ResManager.loadKDString("操作编码已存在，请修改。", "BusinessOperationsEditPlugin_2",
											"bos-devportal-new-plugin", new Object[0]));
					return;
				}
			}
		}
		String isNew = this.getPageCache().get("isNew");
		int rowIndex = 0;
		EntryGrid entryGrid = this.getControl(ENTRY_KEY);
		if ((ops != null) && !"isNewOperation".equals(isNew)) {
			ops.removeIf(e -> e.get(KEY).equals(opType));

			// editOp returns -1 when the Id is not in the list. Clamping to 0 makes the final row
			// click go to the first row in that case.
			rowIndex = Math.max(editOp(data), 0);
		} else {
			if (ops != null) {
				for (Map<String, Object> operation : ops) {
					if (opType.equals(operation.get("OperationType"))) {
						String entityId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
						EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId,
								MetaCategory.Entity);
						// The repetition lock is looked up by the existing operation's Id first. A
						// "defaults" result falls back to a lookup by operation type, and only
						// "lock" prevents adding a second operation of the same type.
						ExtLockTypeEnum lockType = ExtensibleDao.getExtLockType(entityMetadata, "Operation",
								entityMetadata.getModelType(), (String) operation.get(KEY_ID), "repetition");
						if ("defaults".equals(lockType.toString())) {
							lockType = ExtensibleDao.getExtLockType(entityMetadata, "Operation",
									entityMetadata.getModelType(), opType, "repetition");
						}
						if ("lock".equals(lockType.toString())) {
							this.getView().showErrorNotification(
									String.format(
											ResManager.loadKDString("“%s”操作类型已存在，不允许重复新增。",
													"BusinessOperationsEditPlugin_6", "bos-devportal-new-plugin",
													new Object[0]),
											new Object[] { opType }));
							return;
						}
					}
				}
			}
			rowIndex = getModel().createNewEntryRow(ENTRY_KEY);
			getModel().setValue(OP_TYPE, data.get(OPERATION_TYPE), rowIndex);
			getModel().setValue(OP_CODE, data.get(KEY), rowIndex);
			getModel().setValue(OP_NAME, data.get(KEY_NAME), rowIndex);
			getModel().setValue(ID, data.get(KEY_ID), rowIndex);

			entryGrid.selectRows(rowIndex);
			// The delete and code-field states are recomputed for the new row's id before the
			// operation is appended.
			lockDeleteBtn((String) getModel().getValue(ID));
			Map<String, Object> selectRowInfo = new HashMap<>(2);
			selectRowInfo.put(KEY_ROW, Integer.valueOf(rowIndex));
			selectRowInfo.put(KEY_OP_KEY, data.get(KEY));
			this.getPageCache().put(KEY_SELECT_ROW_INFO_CACHE, SerializationUtils.toJsonString(selectRowInfo));
			// A new operation is stamped with the bill's ISV, so later ISV comparisons treat it as
			// the entity's own.
			data.put("IsvFlag", this.getPageCache().get("billIsv"));
			appendOp(data);
		}
		this.getView()
				.showSuccessNotification(
						String.format(ResManager.loadKDString("操作：“%s”保存成功。", "BusinessOperationsEditPlugin_5",
								BOS_DEVPORTAL_NEW_PLUGIN, new Object[0]), new Object[] { data.get(KEY_NAME) }));
		// Clearing isNew before the replayed click means a second OK on the same operation edits
		// it instead of appending a duplicate.
		this.getPageCache().remove("isNew");
		// Reselecting the row reloads the detail panels. In the edit path rowIndex is the edited
		// operation's row.
		entryRowClick(new RowClickEvent(entryGrid, rowIndex));
	}

	/**
	 * Replaces the entry with the same Id in place, keeping its position, and updates the grid row
	 * at that index, which it returns. Nothing changes if the Id is not in the list, and -1 is
	 * returned.
	 */
	private int editOp(Map<String, Object> opEdit) {
		List<Map<String, Object>> ops = getOps();
		int i = 0, index = -1;
		for (Map<String, Object> op : ops) {
			if (opEdit.get(KEY_ID).equals(op.get(KEY_ID))) {
				index = i;
				break;
			}
			i++;
		}
		if (index >= 0) {
			ops.set(index, opEdit);
			// The index in "value" is used directly as the grid row. This relies on
			// afterCreateNewData, saveOperationEdit and deleteOperation changing the list and the
			// grid together and in the same order.
			getModel().setValue(OP_CODE, getModel().getValue(FCODE), index);
			getModel().setValue(OP_NAME, getModel().getValue(FNAME), index);
			this.getPageCache().put("value", SerializationUtils.toJsonString(ops));
		}
		return index;
	}

	/**
	 * Builds the complete operation map from the cached "op", the model fields, the
	 * parameter-settings form and the tree's checked nodes. Keys already in the cached map, such
	 * as Id or IsvFlag, are kept unless overwritten here. It returns null after showing an error
	 * when a push-and-save parameter is incomplete.
	 */
	private Map<String, Object> getOperation() {
		Map<String, Object> op = (Map<String, Object>) SerializationUtils
				.fromJsonString(this.getPageCache().get("op"), Map.class);
		String opType = (String) getModel().getValue(FTYPE);
		IDataModel model = getModel();

		op.put("OperationType", opType);
		// An operation without an Id, such as one just picked from the type dialog, gets a new
		// Uuid16 here. Saving it again then matches by that Id in editOp.
		if (!op.containsKey(KEY_ID)) {
			op.put(KEY_ID, Uuid16.create().toString());
		}
		op.put(KEY, model.getValue(FCODE));
		op.put(KEY_NAME, model.getValue(FNAME));

		Object plugins = model.getValue(F_SERVICE_PLUGIN);
		op.put("Plugins",
				StringUtils.isBlank(plugins) ? new ArrayList<>() : SerializationUtils
						.fromJsonStringToList(plugins.toString(), Map.class));
		Object confirmMsg = model.getValue("FConfirmMsg");
		op.put("ConfirmMsg", (confirmMsg == null) ? "" : confirmMsg.toString());
		Object successMsg = model.getValue("FSuccessMsg");
		op.put("SuccessMsg", (successMsg == null) ? "" : successMsg.toString());
		Object logEnable = model.getValue("FLogEnable");
		// Empty message fields become "" and unset flags become false. SaveAndSubmit is written
		// only for the submit type.
		op.put("LogEnable", (logEnable == null) ? Boolean.FALSE : (Boolean) logEnable);
		Object opMsg = model.getValue("FOpMessageEnable");
		op.put("OpMessageEnable", (opMsg == null) ? Boolean.FALSE : (Boolean) opMsg);
		if ("submit".equals(opType)) {
			Object saveAndSubmit = model.getValue("FSaveAndSubmit");
			op.put("SaveAndSubmit", (saveAndSubmit == null) ? Boolean.FALSE : (Boolean) saveAndSubmit);
		}

		OperationParameter parameter = createOperationParameter(opType);
		if (parameter instanceof PushAndSaveParameter) {
			String targetBill = ((PushAndSaveParameter) parameter).getTargetBill();
			String ruleId = ((PushAndSaveParameter) parameter).getRuleId();
			// Either an empty target bill or an empty rule id blocks the save, unless the rule id
			// is "@all". For example, rule "@all" with an empty target bill passes, and rule "r1"
			// with an empty target bill fails.
			if (((StringUtils.isEmpty(targetBill)) || (StringUtils.isEmpty(ruleId))) && !"@all"
					.equals(ruleId)) {
				this.getView().showErrorNotification(ResManager.loadKDString("请选择下推目标单和转换规则。",
						"BusinessOperationsEditPlugin_3", "bos-devportal-new-plugin", new Object[0]));
				return null;
			}
		}
		List<IDataEntityType> dts = new ArrayList<>(10);
		// The parameter object is stored as a serialized map, not as the object itself, so the
		// cached list stays plain JSON.
		op.put("Parameter", (new DcJsonSerializer(new ListDcxmlBinder(false, dts)))
				.serializeToMap(parameter, null));

		Object validations = model.getValue(F_VALID_RULE);
		op.put("Validations",
				StringUtils.isBlank(validations) ? new ArrayList<>()
						: SerializationUtils.fromJsonStringToList(validations.toString(), Map.class));

		Object permission = model.getValue(F_PERMISSION);
		op.put("PermissionItem",
				StringUtils.isBlank(permission) ? new HashMap<>() : SerializationUtils.fromJsonString(permission.toString(), Map.class));

		TreeView treeView = getView().getControl(FIELD_TREE);
		// Every checked node id in the tree becomes a refresh field, including parent ids the tree
		// reports as checked.
		List<String> selNodeIds = treeView.getTreeState().getCheckedNodeIds();
		List<FieldId> selFields = new ArrayList<>(10);
		for (String id : selNodeIds) {
			selFields.add(new FieldId(id));
		}
		// The ids are wrapped in OperationEditPlugin's list serializer, and only its Items entry
		// is kept. A null Items value is stored as an empty list.
		OperationEditPlugin.FieldIdListSerializer refreshFieldsJson = new OperationEditPlugin.FieldIdListSerializer();
		refreshFieldsJson.setItems(selFields);
		Object items = (new DcJsonSerializer(new ListDcxmlBinder(false, dts)))
				.serializeToMap(refreshFieldsJson, null)
				.get(KEY_ITEMS);
		op.put("RefreshFields", (items == null) ? new ArrayList<>() : items);
		return op;
	}

	/**
	 * Reads the parameter for an operation type from the open settings form's model. Without a
	 * cached settings page it returns a NoneParameter. Types without an explicit case, including
	 * push and pushandsave, are taken from an AbstractOpParameterPlugin on that form, whose failed
	 * check aborts the save with a KDBizException.
	 */
	private OperationParameter createOperationParameter(String opType) {
		String pageId = this.getPageCache().get("TabParaSettings_PageId");
		if (StringUtils.isBlank(pageId)) {
			return new NoneParameter();
		}
		IFormView settingsFormView = this.getView().getView(pageId);
		IDataModel settingsModel = settingsFormView.getService(IDataModel.class);
		EntryOpParameter entryOpParameter;
		OperationParameter parameter = null;
		switch (opType) {
			// submit, unsubmit and draft share a SaveParameter carrying status field, status value
			// and after-operation. save carries only status field and after-operation.
			case "submit":
			case "unsubmit":
			case "draft":
				SaveParameter saveParameter = new SaveParameter();
				Object statusField = settingsModel.getValue("OperateStatusField");
				saveParameter.setStatusFieldId(
						(statusField == null) ? null : statusField.toString());
				Object status = settingsModel.getValue("OperateStatus");
				saveParameter.setValue((status == null) ? null : status.toString());
				Object afterOperation = settingsModel.getValue("AfterOperation");
				saveParameter.setAfterOperation(
						(afterOperation == null) ? null : afterOperation.toString());
				return saveParameter;
			case "save":
				SaveParameter saveParameter2 = new SaveParameter();
				Object afterOperation2 = settingsModel.getValue("AfterOperation");
				saveParameter2.setAfterOperation(
						(afterOperation2 == null) ? null : afterOperation2.toString());
				saveParameter2
						.setStatusFieldId((String) settingsModel.getValue("OperateStatusField"));
				return saveParameter2;
			case "enable":
			case "disable": {
				SaveParameter enableParameter = new SaveParameter();
				// The field keys for enable and disable are read exactly as written on that
				// settings form.
				Object enableStatusField = settingsModel.getValue("statuscouvertfield");
				enableParameter.setStatusFieldId(
						(enableStatusField == null) ? null : enableStatusField.toString());
				Object enableStatus = settingsModel.getValue("statuscovertname");
				enableParameter.setValue((enableStatus == null) ? null : enableStatus.toString());
				return enableParameter;
			}
			case "audit":
				AuditParameter auditParameter = new AuditParameter();
				auditParameter.setStatusFieldId(
						settingsModel.getValue("AuditStatusField"));
				auditParameter.setValue(settingsModel.getValue("AuditStatus"));
				auditParameter.setCommentFieldId(
						settingsModel.getValue("AuditCommentField"));
				return auditParameter;
			case "unaudit":
				UnAuditParameter unAuditParameter = new UnAuditParameter();
				unAuditParameter.setStatusFieldId(
						settingsModel.getValue("UnAuditStatusField"));
				unAuditParameter.setValue(settingsModel.getValue("UnAuditStatus"));
				unAuditParameter.setCommentFieldId(
						settingsModel.getValue("UnAuditCommentFiel"));
				return unAuditParameter;
			case "copy": {
				CopyParameter copyParameter = new CopyParameter();
				copyParameter.setIsCopyRelateEntity(settingsModel.getValue("IsCopyRelateEntity"));
				// A missing CopyEmptyRow value counts as false. Any other value is parsed from its
				// string form with Boolean.parseBoolean.
				copyParameter.setCopyEmptyRow((settingsModel.getValue("CopyEmptyRow") == null) ? false : Boolean.parseBoolean(settingsModel.getValue("CopyEmptyRow").toString()));
				return copyParameter;
			}
			case "delete": {
				DelParameter delParameter = new DelParameter();
				delParameter.setOperationKey(
						settingsModel.getValue("AfterDelCtrlField"));
				delParameter.setListDelScope(settingsModel.getValue("ListDelScope"));
				// draftvalidreference is read only when the settings form defines that property,
				// so settings forms without it still work.
				if (settingsFormView.getModel().getProperty("draftvalidreference") != null) {
					delParameter.setDraftValidReference(
							(Boolean) settingsFormView.getModel().getValue("draftvalidreference"));
				}

				return delParameter;
			}
			case "statusconvert":
				StatusConvertParameter statusParameter = new StatusConvertParameter();
				statusParameter.setStatusFieldId((String) settingsModel.getValue("StatusFieldId"));
				statusParameter.setValue((String) settingsModel.getValue("Status"));
				statusParameter
						.setFullBillOperate((Boolean) settingsModel.getValue("IsFullBillOperate"));

				return statusParameter;
			case "newentry": {
				NewEntryParameter newEntryParameter = new NewEntryParameter();
				newEntryParameter
						.setEntryId(settingsModel.getValue("OperateParam"));
				return newEntryParameter;
			}
			case "switchentryview": {
				EntryOpParameter entryParameter = new EntryOpParameter();
				entryParameter
						.setEntryId(settingsModel.getValue("OperateParam"));
				return entryParameter;

			}
			case "deleteentry": {
				Object afterDelRowFocus = settingsModel.getValue("AfterDelRowFocus");
				entryOpParameter = new EntryOpParameter();
				entryOpParameter
						.setEntryId(settingsModel.getValue("OperateParam"));
				// Only the value "lostFocus" is carried over. Any other choice leaves the
				// parameter's default.
				if ("lostFocus".equals(afterDelRowFocus)) {
					entryOpParameter.setAfterDelRowFocus("lostFocus");
				}
				return entryOpParameter;
			}
			case "insertentry":
			case "firstentry":
			case "nextentry":
			case "previousentry":
			case "lastentry":
			case "exportentry":
			case "moveentrydown":
			case "moveentryup":
			case "batchfillentry":
			case "configuregrid":
				entryOpParameter = new EntryOpParameter();
				entryOpParameter
						.setEntryId(settingsModel.getValue("OperateParam"));
				return entryOpParameter;
			case "batchcopyentry":
			case "copyentryrow": {
				CopyEntryParameter copyEntryParameter = new CopyEntryParameter();
				copyEntryParameter.setEntryId(settingsModel.getValue("OperateParam"));
				copyEntryParameter.setIsCopyRelateEntity(settingsModel.getValue("IsCopyRelateEntity"));
				Object copyEntryPos = settingsModel.getValue("CopyEntryPos");
				// Only "next" is stored as the copy position. Other values leave the default.
				if ("next".equals(copyEntryPos)) {
					copyEntryParameter.setCopyEntryPos("next");
				}
				return copyEntryParameter;
			}
			case "runscript": {
				JsParameter jsParameter = new JsParameter();
				CodeEdit codeEdit = settingsFormView.getControl("codeeditap");
				jsParameter.setJsCode(codeEdit.getText());
				return jsParameter;
			}
			case "viewflowchart":
				FlowchartParameter flowchartParam = new FlowchartParameter();
				flowchartParam.setEntityName((String) settingsModel.getValue("entitykey"));
				flowchartParam.setBillIdField((String) settingsModel.getValue("idfield"));
				return flowchartParam;
			case "openform":
				OpenFormParameter openFormParam = new OpenFormParameter();

				// The form field holds a base-data object whose id is used. Any other value stores
				// an empty form id.
				if (settingsModel.getValue("form") instanceof DynamicObject) {
					openFormParam.setForm(((DynamicObject) settingsModel.getValue("form")).getString(ID));
				} else {
					openFormParam.setForm("");
				}
				openFormParam.setModelType((String) settingsModel.getValue("modeltype"));
				openFormParam.setShowType((String) settingsModel.getValue("showtype"));
				openFormParam.setTargetKey((String) settingsModel.getValue("targetkey"));
				return openFormParam;
			case "calllist":
				CallListParameter callListParam = new CallListParameter();

				callListParam.setShowType((String) settingsModel.getValue("showtype"));
				return callListParam;
			case "importdata": {
				ImportParameter importParameter = new ImportParameter();
				String pluginsJSON = (String) settingsModel.getValue("plugins");
				importParameter.setPlugins(pluginsJSON);
				DynamicObjectCollection rows = settingsModel.getEntryEntity("entryentity");
				List<ImportPreInsFile> files = new ArrayList<>();
				// Only rows with a non-blank pre-installed file name become ImportPreInsFile
				// entries, each with its enabled flag.
				for (DynamicObject obj : rows) {
					String preinsfile = obj.getString("preinsfile");
					if (StringUtils.isNotBlank(preinsfile)) {
						files.add(new ImportPreInsFile(preinsfile, obj.getBoolean("enabled")));
					}
				}
				importParameter.setPreInsFiles(files);
				return importParameter;
			}
			case "exportlist":
				ExportParameter exportParameter = new ExportParameter();
				exportParameter.setByList(settingsModel.getValue("byList"));
				return exportParameter;
			case "valid":
			case "invalid":

				ValidParameter validParameter = new ValidParameter();
				validParameter.setStatusFieldId(
						settingsModel.getValue("statusconvertfield"));
				validParameter.setValue(settingsModel.getValue("statusconvertname"));
				validParameter.setKeepLink((Boolean) settingsModel.getValue("keeplink"));
				return validParameter;
			case "print":
				PrintParameter printParameter = new PrintParameter();
				printParameter.setShowSelectPrintForm(settingsModel.getValue("showSelectPrintForm"));
				return printParameter;
			case "printexportexcel":
				PrintParameter printexportexcelParameter = new PrintParameter();
				printexportexcelParameter.setTurnoffpaging(settingsModel.getValue("turnoffpaging"));
				printexportexcelParameter.setRemovemargin(settingsModel.getValue("removemargin"));
				return printexportexcelParameter;
			// push and pushandsave fall through to the plugin-based default.
			case "push":
			case "pushandsave":

			default:
				AbstractOpParameterPlugin<?> plugin = getOpParameterPlug(settingsFormView);
				if (plugin == null) {
					return new NoneParameter();
				} else {
					StringBuilder sBuilder = new StringBuilder();
					if (!plugin.check(sBuilder)) {
						throw new KDBizException(sBuilder.toString());
					}

					return (OperationParameter) plugin.get();
				}
		}

	}

	/**
	 * Returns the first form plugin that extends AbstractOpParameterPlugin, or null when the view,
	 * its plugin proxy or such a plugin is missing.
	 */
	private AbstractOpParameterPlugin<?> getOpParameterPlug(IFormView view) {
		if (view == null) {
			return null;
		}
		FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
		if (proxy != null) {
			for (IFormPlugin plugin : proxy.getPlugIns()) {
				if (plugin instanceof AbstractOpParameterPlugin) {
					return (AbstractOpParameterPlugin<?>) plugin;
				}
			}
		}
		return null;
	}

	/**
	 * Shows the validation, service, plugin, refresh-field and success-message controls only for
	 * entity operation types, as OperationTypeCache reports them. fsaveandsubmit is shown only for
	 * the submit type.
	 */
	private void setVisible() {
		String opTypeId = (String) getModel().getValue(FTYPE);
		if (!StringUtils.isBlank(opTypeId) && OperationTypeCache.isEntityOperation(opTypeId)) {
			getView().setVisible(Boolean.valueOf(true), new String[] { F_VALID_RULEDES });
			getView().setVisible(Boolean.valueOf(true), new String[] { F_SERVICE });
			getView().setVisible(Boolean.valueOf(true), new String[] { F_SERVICE_PLUGIN_KEY });
			getView().setVisible(Boolean.valueOf(true), new String[] { F_SERVICE_DESC });
			getView().setVisible(Boolean.valueOf(true), new String[] { "tabrefreshfields" });
			getView().setVisible(Boolean.valueOf(true), new String[] { F_SUCCESS_MSG });
			if (!"submit".equals(opTypeId)) {
				getView().setVisible(Boolean.valueOf(false), new String[] { "fsaveandsubmit" });
			} else {
				getView().setVisible(Boolean.valueOf(true), new String[] { "fsaveandsubmit" });
				// For submit, the save-and-submit box is disabled when it is unchecked and there
				// is more than one save operation. For example, with two save operations and the
				// box unchecked, the first pass enables it and the second disables it and returns.
				// With one save operation it stays enabled, and with none its state is left
				// unchanged.
				List<Map<String, Object>> ops = getOps();
				if (!CollectionUtils.isEmpty(ops)) {
					int saveOp = 0;
					for (Map<String, Object> operate : ops) {
						Object opType = operate.get("OperationType");
						if ("save".equals(opType)) {
							saveOp++;
							boolean isTrue = getModel().getValue("fsaveandsubmit") != null && ((Boolean) getModel().getValue(F_SAVE_AND_SUBMIT)).booleanValue();
							if (!isTrue) {
								if (saveOp != 1) {
									this.getView().setEnable(Boolean.valueOf(false), new String[] { F_SAVE_AND_SUBMIT });
									return;
								}
							}
							this.getView().setEnable(Boolean.valueOf(true), new String[] { F_SAVE_AND_SUBMIT });
						}
					}
				}
			}
		} else {
			getView().setVisible(Boolean.valueOf(false), new String[] { F_VALID_RULEDES });
			getView().setVisible(Boolean.valueOf(false), new String[] { F_SERVICE });
			getView().setVisible(Boolean.valueOf(false), new String[] { F_SERVICE_PLUGIN_KEY });
			getView().setVisible(Boolean.valueOf(false), new String[] { F_SERVICE_DESC });
			getView().setVisible(Boolean.valueOf(false), new String[] { "tabrefreshfields" });
			getView().setVisible(Boolean.valueOf(false), new String[] { F_SUCCESS_MSG });
			getView().setVisible(Boolean.valueOf(false), new String[] { "fsaveandsubmit" });
		}
	}

	/**
	 * Opens the validation-rule dialog with the current rules, the metadata context and the bill's
	 * ISV. The op id, entity id and model type are added only when the cached opIsIsv is false.
	 */
	private void selectValidRules() {
		String contextCache = this.getPageCache().get(KEY_CONTEXT_CACHE);
		List<List<Map<String, Object>>> context = (List<List<Map<String, Object>>>) SerializationUtils
				.fromJsonString(contextCache, List.class);

		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("ide_validrules");
		if (!Boolean.parseBoolean(this.getPageCache().get("opIsIsv"))) {
			parameter.setCustomParam("opId", this.getModel().getValue(ID));
			parameter.setCustomParam(ENTITY_ID,
					this.getView().getFormShowParameter().getCustomParam(ENTITY_ID));
			parameter.setCustomParam("modelType", this.getPageCache().get("modelType"));
		}
		parameter.setCustomParam("Rules", this.getModel().getValue(F_VALID_RULE));
		parameter.setCustomParam(META_CONTEXT, context);
		parameter.setCustomParam("metaType", KEY_ENTITY_META);
		parameter.setCustomParam("billIsv", this.getPageCache().get("billIsv"));
		parameter.setCloseCallBack(new CloseCallBack(this, "setValidRules"));
		this.getView().showForm(parameter);
	}

	/**
	 * The candidate permission items are the PermissionItems of the first entity item in the
	 * context, and the current selection comes from the permission JSON field.
	 */
	private void selectPermission() {
		String contextCache = this.getPageCache().get(KEY_CONTEXT_CACHE);
		List<List<Map<String, Object>>> context = (List<List<Map<String, Object>>>) SerializationUtils
				.fromJsonString(contextCache, List.class);

		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("ide_permitemsselect");
		parameter.setCustomParam("selectedPermitems", this.getModel().getValue(F_PERMISSION));
		parameter.setCustomParam(VALUE, context.get(0).get(0).get("PermissionItems"));
		parameter.setCustomParam(META_TYPE, KEY_ENTITY_META);
		parameter.setCloseCallBack(new CloseCallBack(this, "selectPermitems"));
		this.getView().showForm(parameter);
	}

	/**
	 * Passes the current plugin list, or an empty list when the field is blank, with the root
	 * entity key as formId. The op id is added only for operations that are not the entity's own.
	 */
	private void selectServicePlugins() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("ide_plugins");
		Object plugins = this.getModel().getValue(F_SERVICE_PLUGIN);
		if (!Boolean.parseBoolean(this.getPageCache().get("opIsIsv"))) {
			parameter.setCustomParam("opId", this.getModel().getValue(ID));
		}
		parameter.setCustomParam(VALUE, (plugins != null) && !StringUtils.isBlank(plugins.toString())
				? SerializationUtils.fromJsonStringToList(plugins.toString(), Map.class)
				: new ArrayList<>());
		parameter.setCustomParam("formId", getEntityMetadata().getRootEntity().getKey());
		parameter.setCustomParam("scriptfiltertype", "operate");
		parameter.setCustomParam("fromProFormDesigner", "true");
		parameter.setCloseCallBack(new CloseCallBack(this, "selectServicePlugins"));
		this.getView().showForm(parameter);
	}

	/**
	 * Opens the business-rule list under this form's parent form id. Entity id, model type and op
	 * id are added only when the cached opIsIsv is false.
	 */
	private void selectService() {
		Map<String, Object> para = new HashMap<>();
		String contextCache = this.getPageCache().get(KEY_CONTEXT_CACHE);
		List<List<Map<String, Object>>> context = (List<List<Map<String, Object>>>) SerializationUtils
				.fromJsonString(contextCache, List.class);

		para.put(FORM_ID, "ide_opbizrulelist");
		FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCloseCallBack(new CloseCallBack(this, "operationService"));
		showParameter.setParentFormId(this.getView().getFormShowParameter().getParentFormId());
		showParameter.setCustomParam(OP_BIZ_RULES, this.getModel().getValue(F_SERVICE));
		showParameter.setCustomParam(META_CONTEXT, context);
		showParameter.setCustomParam(META_TYPE, KEY_ENTITY_META);
		showParameter.setCustomParam("billIsv", this.getPageCache().get("billIsv"));
		if (!Boolean.parseBoolean(this.getPageCache().get("opIsIsv"))) {
			showParameter.setCustomParam(ENTITY_ID,
					this.getView().getFormShowParameter().getCustomParam(ENTITY_ID));
			showParameter.setCustomParam("modelType", this.getPageCache().get("modelType"));
			showParameter.setCustomParam("opId", this.getModel().getValue(ID));
		}
		this.getView().showForm(showParameter);
	}

	/**
	 * Removes the selected refresh-field rows and unchecks their tree nodes. The field names are
	 * read before the rows are deleted, because deletion shifts the remaining row indices.
	 */
	private void removeRefreshFields() {
		AbstractGrid grid = getView().getControl(REFRESH_FIELDS_ENTRY);
		int[] rows = grid.getEntryState().getSelectedRows();
		if ((rows == null) || (rows.length == 0)) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择移除的行。",
					"BusinessOperationsEditPlugin_4", "bos-devportal-new-plugin", new Object[0]));
			return;
		}
		IDataModel model = getModel();

		List<String> nodeIds = new ArrayList<>();
		for (int row : rows) {
			if (row >= 0) {
				nodeIds.add((String) model.getValue(FIELD_NAME, row));
			}
		}
		model.deleteEntryRows(REFRESH_FIELDS_ENTRY, rows);
		TreeView tree = getView().getControl(FIELD_TREE);
		tree.uncheckNodes(nodeIds);
		// The checkNodes baseline is taken from the tree after unchecking, so the next
		// treeNodeCheck diff starts from the new state.
		this.getPageCache().put(CHECK_NODES,
				SerializationUtils.toJsonString(tree.getTreeState().getCheckedNodeIds()));

		// The row above the first removed row is clicked again to recompute the remove button
		// state. For example, removing rows 3 and 4 clicks row 2, and removing row 0 clicks
		// nothing.
		if ((rows[0] - 1) >= 0) {
			RowClickEvent evt = new RowClickEvent(getControl(REFRESH_FIELDS_ENTRY), rows[0] - 1);
			entryRowClick(evt);
		}
	}

	/**
	 * Keeps the refresh-field grid in step with tree checks by comparing the tree's checked ids
	 * with the cached checkNodes baseline. A check adds rows for newly checked leaf nodes. An
	 * uncheck removes rows for leaf nodes that dropped out. Either way the baseline is reset from
	 * the tree.
	 */
	public void treeNodeCheck(TreeNodeCheckEvent evt) {
		TreeNode root = SerializationUtils
				.fromJsonString(this.getPageCache().get("FieldTree"), TreeNode.class);
		TreeView tree = this.getView().getControl(FIELD_TREE);
		List currChecks = new ArrayList(tree.getTreeState().getCheckedNodeIds());
		List checkNodes = SerializationUtils
				.fromJsonString(this.getPageCache().get(CHECK_NODES), List.class);

		IDataModel model = this.getModel();

		if (Boolean.TRUE.equals(evt.getChecked())) {
			// Only ids not already in the baseline get new rows, so rechecking never duplicates a
			// field.
			currChecks.removeAll(checkNodes);
			for (Object obj : currChecks) {
				String id = (String) obj;
				TreeNode node = root.getTreeNode(id, 16);
				if ((node != null) && (node.getChildren() == null)) {
					int row = model.createNewEntryRow("refreshfields");
					model.setValue(FIELD_NAME, node.getId(), row);
					model.setValue("displayname", node.getText(), row);
				}
			}
		} else {
			// What is left is the set of nodes the user just unchecked. For example, a baseline of
			// [a, b] and a current state of [a] leaves [b].
			checkNodes.removeAll(currChecks);
			// only leaf nodes have rows in the refresh field entry
			for (int i = 0; i < checkNodes.size(); i++) {
				String id = (String) checkNodes.get(i);
				TreeNode node = root.getTreeNode(id, 16);
				if ((node != null) && (node.getChildren() != null)) {
					checkNodes.remove(i);
					i--;
				}
			}

			int[] rows = new int[checkNodes.size()];
			int j = 0;
			// Matching rows are collected from the last row upward, so the row array is in
			// descending order.
			for (int i = model.getEntryRowCount("refreshfields") - 1; i >= 0; i--) {
				if (checkNodes.contains(model.getValue(FIELD_NAME, i))) {
					rows[j++] = i;
				}
			}

			model.deleteEntryRows("refreshfields", rows);
		}
		this.getPageCache().put(CHECK_NODES,
				SerializationUtils.toJsonString(tree.getTreeState().getCheckedNodeIds()));
	}

	/**
	 * Clearing the permission description also clears the permission JSON field and removes both
	 * permission keys from the cached op, so the next save stores no permission.
	 */
	public void propertyChanged(PropertyChangedArgs e) {
		if ((StringUtils.equalsIgnoreCase(e.getProperty().getName(), F_PERMISSIONDES))
				&& (StringUtils.isBlank(e.getChangeSet()[0].getNewValue()))) {
			getModel().beginInit();
			getModel().setValue(F_PERMISSION, null);
			getModel().endInit();
			Map<String, Object> op = (Map<String, Object>) SerializationUtils
					.fromJsonString(this.getPageCache().get("op"), Map.class);

			op.remove("PermissionItem");
			op.remove("PermissionItemId");
			this.getPageCache().put("op", SerializationUtils.toJsonString(op));
		}
	}

	/**
	 * Writes the grid's network flags as a new NetworkControl list and the working "value" list as
	 * Operations into the given context. It returns an empty result map, which has no errors
	 * entry.
	 */
	@Override
	public Map<String, Object> mergeModel(IDataModel model, Map<String, Object> mainEntityContext,
										  Map<String, Object> entityMeta) {
		Map<String, Object> result = new HashMap<>(16);
		DynamicObjectCollection entryEntity = model.getEntryEntity(ENTRY_KEY);
		// Any earlier NetworkControl entry is removed first, so rows that are unticked drop out of
		// the result.
		mainEntityContext.keySet().removeIf(key -> key.equals("NetworkControl"));
		List<Map<String, Object>> networkControl = new ArrayList<>(10);
		for (DynamicObject entry : entryEntity) {
			boolean network = entry.getBoolean("network");
			if (network) {
				Map<String, Object> op = new HashMap<>();
				String id = entry.getString(ID);
				// Each ticked row becomes a NetCtrlOperation in group default_netctrl, with both
				// OperationKey and Key set to the row's op code. A row with a blank id gets a new
				// Uuid16.
				op.put(KEY_ID, StringUtils.isBlank(id) ? Uuid16.create().toString() : id);
				op.put(KEY_TYPE, "NetCtrlOperation");
				op.put("GroupId", "default_netctrl");
				op.put("OperationKey", entry.getString(OP_CODE));
				op.put(KEY, entry.getString(OP_CODE));
				networkControl.add(op);
			}
		}
		mainEntityContext.put("NetworkControl", networkControl);
		List<Map<String, Object>> ops = getOps();
		mainEntityContext.put(KEY_OPERATIONS, ops);
		return result;
	}

	/**
	 * Re-synchronizes the panel with the changed metadata through refreshSelect and reports that
	 * it handled the change.
	 */
	@Override
	public boolean entityMetadataChanged() {
		refreshSelect();
		return true;
	}

	/**
	 * Restores the operation selection cached by row clicks, deletions and saves. It re-serializes
	 * the metadata with getCustomParams, which rewrites value_cache and the context but not
	 * "value", and then reloads the detail panel for the cached key. Without a cached selection it
	 * does nothing.
	 */
	private void refreshSelect() {
		String s = this.getPageCache().get(KEY_SELECT_ROW_INFO_CACHE);
		if (s == null) {
			return;
		}
		Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(s, Map.class);
		int row = ((Integer) map.get(KEY_ROW)).intValue();
		EntryGrid entryGrid = this.getControl(ENTRY_KEY);
		entryGrid.selectRows(row);
		String opKey = (String) map.get(KEY_OP_KEY);
		getCustomParams();
		loadOperationEditPage(row, opKey);
	}

	@Override
	protected void fireRefreshTabEvent(DesignerTabRefreshEvent e) {
		super.fireRefreshTabEvent(e);
	}

	@Override
	protected void fireTabReloadEvent(DesignerTabReLoadEvent e) {
		super.fireTabReloadEvent(e);
	}

	/**
	 * Cancels the merge with the collected error text when building the actions fails. Otherwise
	 * it merges the NetworkControl and Operations actions into the designer content.
	 */
	@Override
	protected void fireMergeTabDataEvent(MergeDesignerTabDataEvent e) {
		StringBuilder errBuild = new StringBuilder();
		List<Map<String, Object>> propActions = buildSetPropActionDatas(errBuild);
		if (errBuild.length() > 0) {
			e.setCancel(true, errBuild.toString());
			return;
		}
		mergeFormMeta(e.getProDesignerContent(), propActions);
	}

	/**
	 * Like the merge handler, but on success the actions are attached to the switch event instead
	 * of being merged here.
	 */
	@Override
	protected void fireSwitchTabEvent(SwitchDesignerTabEvent e) {
		StringBuilder errBuild = new StringBuilder();
		List<Map<String, Object>> propActions = buildSetPropActionDatas(errBuild);
		if (errBuild.length() > 0) {
			e.setCancel(true, errBuild.toString());
		} else {
			e.addSetPropActionData(propActions);
		}
	}

	/**
	 * Builds two set-property actions on the root entity, one for NetworkControl and one for
	 * Operations, both with meta type entitymeta and designer meta type formmeta. Errors reported
	 * by mergeModel under "errors" are appended to errBuild, and an empty list is returned.
	 */
	private List<Map<String, Object>> buildSetPropActionDatas(StringBuilder errBuild) {
		Map<String, Object> mainEntityContext = new HashMap<>(10);
		List<Map<String, Object>> paras = new ArrayList<>(10);
		Map<String, Object> result = mergeModel(getModel(), mainEntityContext, new HashMap<>(3));
		if (result.get("errors") != null) {
			errBuild.append(result.get("errors"));
			return paras;
		}
		String itemId = getEntityMetadata().getRootEntity().getId();
		Map<String, Object> netctldata = new HashMap<>(5);
		netctldata.put("itemId", itemId);
		netctldata.put(META_TYPE, KEY_ENTITY_META);
		netctldata.put("propertyName", "NetworkControl");
		netctldata.put(VALUE, mainEntityContext.get("NetworkControl"));
		netctldata.put("designerMetaTypeId", "formmeta");
		paras.add(netctldata);
		Map<String, Object> ops = new HashMap<>(5);
		ops.put("itemId", itemId);
		ops.put(META_TYPE, KEY_ENTITY_META);
		ops.put("propertyName", KEY_OPERATIONS);
		ops.put(VALUE, mainEntityContext.get(KEY_OPERATIONS));
		ops.put("designerMetaTypeId", "formmeta");
		paras.add(ops);
		return paras;
	}
}
