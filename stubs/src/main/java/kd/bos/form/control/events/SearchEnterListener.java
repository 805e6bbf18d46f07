/*
 * Stand-in for the host platform: told when Enter is pressed in a search box.
 */
package kd.bos.form.control.events;

public interface SearchEnterListener {
    void search(SearchEnterEvent evt);
}
