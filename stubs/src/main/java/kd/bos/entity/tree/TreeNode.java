/*
 * Stand-in for the host platform: a node of a tree control. A leaf has no children list (null).
 * Plain bean, so it goes through JSON and back.
 */
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TreeNode {
    private String id;
    private String parentid;
    private String text;
    private Object data;
    private List<TreeNode> children;
    private boolean isOpened;
    private boolean disabled;

    /** Builds a tree from nested maps: id, text and the list of child maps under the given keys. */
    @SuppressWarnings("unchecked")
    public static TreeNode Parse(String parentId, Map<String, Object> map, String idKey, String textKey,
            String childrenKey) {
        TreeNode node = new TreeNode();
        node.setId((String) map.get(idKey));
        node.setParentid(parentId);
        node.setText((String) map.get(textKey));
        Object children = map.get(childrenKey);
        if (children instanceof List && !((List<?>) children).isEmpty()) {
            for (Object child : (List<?>) children) {
                node.addChild(Parse(node.getId(), (Map<String, Object>) child, idKey, textKey, childrenKey));
            }
        }
        return node;
    }

    /** This node or a descendant with that id, or null. */
    public TreeNode getTreeNode(String id) {
        return getTreeNode(id, Integer.MAX_VALUE);
    }

    /** This node or a descendant at most depth levels below it with that id, or null. */
    public TreeNode getTreeNode(String id, int depth) {
        if (id != null && id.equals(this.id)) {
            return this;
        }
        if (children != null && depth > 0) {
            for (TreeNode child : children) {
                TreeNode found = child.getTreeNode(id, depth - 1);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
