/*
 * Stand-in for the host platform: the type of a stored business object, known by its entity name.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();
}
