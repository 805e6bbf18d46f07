/*
 * Stand-in for the host platform: reads extension locks. A lock set on the metadata's ExtElements
 * (by kind, element id and property id) wins; common locks come from the operation-type table;
 * anything else is "defaults". The model type is not needed by this stand-in.
 */
package kd.bos.metadata.extensible;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.OperationType;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.form.IPageCache;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.Operation;

public final class ExtensibleDao {
    private ExtensibleDao() {
    }

    public static ExtLockTypeEnum getExtLockType(AbstractMetadata metadata, String type, String modelType,
            String itemId, String propId) {
        if (metadata != null && metadata.getExtElements() != null) {
            for (ExtElement element : metadata.getExtElements()) {
                if (type.equals(element.getType()) && element.getItems() != null) {
                    for (Item item : element.getItems()) {
                        String lock = item.getPropExtLockType(propId);
                        if (itemId != null && itemId.equals(item.getId()) && !"defaults".equals(lock)) {
                            return ExtLockTypeEnum.valueOf(lock);
                        }
                    }
                }
            }
        }
        return ExtLockTypeEnum.defaults;
    }

    /** The lock set for the operation's id, else the one set for its operation type. */
    public static ExtLockTypeEnum getOperationExtLockType(AbstractMetadata metadata, String type, String modelType,
            String opId, String opType, String propId) {
        ExtLockTypeEnum lock = getExtLockType(metadata, type, modelType, opId, propId);
        return lock == ExtLockTypeEnum.defaults ? getExtLockType(metadata, type, modelType, opType, propId) : lock;
    }

    /** The common lock the operation-type table gives the property, else "defaults". */
    public static ExtLockTypeEnum getCommonExtLockType(String type, String modelType, String opType, String propId) {
        OperationType operationType = opType == null ? null : OperationTypeCache.LoadSingle(opType);
        String lock = operationType == null || operationType.getCommonLocks() == null ? null
                : operationType.getCommonLocks().get(propId);
        return lock == null ? ExtLockTypeEnum.defaults : ExtLockTypeEnum.valueOf(lock);
    }

    /**
     * The ids a property holds on the same operation of the parent entity (the entity's parentId):
     * the field ids of "RefreshFields", the value of "PermissionItemId". Empty when there is none.
     */
    public static Set<String> getBaseOperationPropIds(IPageCache pageCache, String entityId, String opId,
            String propName) {
        Set<String> ids = new LinkedHashSet<>();
        EntityMetadata metadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
        EntityMetadata parent = metadata == null ? null
                : (EntityMetadata) MetadataDao.readMeta(metadata.getParentId(), MetaCategory.Entity);
        if (parent == null) {
            return ids;
        }
        for (Operation op : parent.getRootEntity().getOperations()) {
            if (opId != null && opId.equals(op.getId())) {
                Object value = new MetadataSerializer(parent.getModelType()).serializeToMap(op).get(propName);
                if (value instanceof List) {
                    for (Object element : (List<?>) value) {
                        ids.add(String.valueOf(((Map<?, ?>) element).get("Id")));
                    }
                } else if (StringUtils.isNotBlank(value)) {
                    ids.add(value.toString());
                }
            }
        }
        return ids;
    }
}
