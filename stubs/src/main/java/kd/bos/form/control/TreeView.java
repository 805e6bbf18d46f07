/*
 * Stand-in for the host platform: a tree control. It keeps its root nodes, the checked node ids,
 * the focused node and the multi-select flag; checkNode plays a user's check.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormView;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    public static class TreeState {
        private final List<String> checkedNodeIds;

        public TreeState(List<String> checkedNodeIds) {
            this.checkedNodeIds = checkedNodeIds;
        }

        public List<String> getCheckedNodeIds() {
            return checkedNodeIds;
        }
    }

    private final List<TreeNode> nodes = new ArrayList<>();
    private final Set<String> checked = new LinkedHashSet<>();
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();
    private TreeNode focusNode;
    private Boolean multi = Boolean.TRUE;

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        checkListeners.add(listener);
    }

    /** Adds a root node; one with the same id is replaced. */
    public void addNode(TreeNode node) {
        nodes.removeIf(n -> n.getId().equals(node.getId()));
        nodes.add(node);
    }

    public void updateNode(TreeNode node) {
        nodes.replaceAll(n -> n.getId().equals(node.getId()) ? node : n);
    }

    public void deleteAllNodes() {
        nodes.clear();
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public void checkNodes(List<TreeNode> nodesToCheck) {
        nodesToCheck.forEach(n -> checked.add(n.getId()));
    }

    public void uncheckNodes(List<String> nodeIds) {
        checked.removeAll(nodeIds);
    }

    /** The checked ids, in the order they were checked, as a copy. */
    public TreeState getTreeState() {
        return new TreeState(new ArrayList<>(checked));
    }

    public void focusNode(TreeNode node) {
        focusNode = node;
    }

    public TreeNode getFocusNode() {
        return focusNode;
    }

    public void expand(String nodeId) {
    }

    public void setMulti(Boolean multi) {
        this.multi = multi;
    }

    public Boolean isMulti() {
        return multi;
    }

    /** A click on a node: calls the click listeners with this tree as source. */
    public void treeNodeClick(String parentId, String nodeId) {
        for (TreeNodeClickListener listener : new ArrayList<>(clickListeners)) {
            listener.treeNodeClick(new TreeNodeEvent(this, parentId, nodeId));
        }
    }

    /** User action: checks or unchecks one node, then calls the check listeners. */
    public void checkNode(String nodeId, boolean check) {
        if (check) {
            checked.add(nodeId);
        } else {
            checked.remove(nodeId);
        }
        ((FormView) getView()).userAction(() -> new ArrayList<>(checkListeners)
                .forEach(listener -> listener.treeNodeCheck(new TreeNodeCheckEvent(this, nodeId, check))));
    }
}
