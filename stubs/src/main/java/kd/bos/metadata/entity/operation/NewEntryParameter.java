/*
 * Stand-in for the host platform: the parameter of newentry.
 */
package kd.bos.metadata.entity.operation;

public class NewEntryParameter extends EntryOpParameter {
    private static final long serialVersionUID = 1L;
}
