/*
 * Stand-in for the host platform: told when a grid shows its entry's rows again.
 */
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {
    void entryGridBindData(EntryGridBindDataEvent e);
}
