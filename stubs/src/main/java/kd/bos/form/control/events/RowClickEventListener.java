/*
 * Stand-in for the host platform: told of grid row clicks.
 */
package kd.bos.form.control.events;

public interface RowClickEventListener {
    void entryRowClick(RowClickEvent evt);
}
