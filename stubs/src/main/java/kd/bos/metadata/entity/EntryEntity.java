/*
 * Stand-in for the host platform: an entry (row set) of an entity; its fields carry its id as
 * parent id.
 */
package kd.bos.metadata.entity;

public class EntryEntity extends Entity<Object> {
    private static final long serialVersionUID = 1L;
}
