/*
 * Stand-in for the host platform: told when tree nodes are checked or unchecked.
 */
package kd.bos.form.control.events;

public interface TreeNodeCheckListener {
    void treeNodeCheck(TreeNodeCheckEvent evt);
}
