/*
 * Stand-in for the host platform: the runtime type of a stored entity, known by its name.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

public final class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static IDataEntityType getDataEntityType(String name) {
        return () -> name;
    }
}
