/*
 * Stand-in for the host platform: the field tree of a bill from its serialised entity items. The
 * root is the item with an empty ParentId; every other item hangs under the item its ParentId
 * names (under the root when blank). Nodes are {"Id", "Name", "Items"}; a leaf has no "Items".
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

public final class EntityMetadataUtil {
    private EntityMetadataUtil() {
    }

    public static Map<String, Object> getBillFieldTree(List<Map<String, Object>> itemMaps) {
        for (Map<String, Object> item : itemMaps) {
            if (StringUtils.isBlank(item.get("ParentId"))) {
                return node(item, item, itemMaps);
            }
        }
        return null;
    }

    private static Map<String, Object> node(Map<String, Object> item, Map<String, Object> root,
            List<Map<String, Object>> itemMaps) {
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("Id", item.get("Id"));
        node.put("Name", item.get("Name") != null ? item.get("Name") : item.get("Key"));
        List<Map<String, Object>> children = new ArrayList<>();
        for (Map<String, Object> other : itemMaps) {
            Object parentId = other.get("ParentId");
            if (other != root && (String.valueOf(item.get("Id")).equals(parentId)
                    || item == root && StringUtils.isBlank(parentId))) {
                children.add(node(other, root, itemMaps));
            }
        }
        if (!children.isEmpty()) {
            node.put("Items", children);
        }
        return node;
    }
}
