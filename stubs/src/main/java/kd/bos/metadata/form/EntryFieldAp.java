/*
 * Stand-in for the host platform: the control of a field inside an entry grid.
 */
package kd.bos.metadata.form;

public class EntryFieldAp extends FieldAp {
    private static final long serialVersionUID = 1L;
}
