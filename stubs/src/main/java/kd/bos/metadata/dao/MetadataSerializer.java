/*
 * Stand-in for the host platform: writes metadata as maps, in the form DcJsonSerializer writes.
 */
package kd.bos.metadata.dao;

import java.util.Map;

import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;

public class MetadataSerializer {
    private final DomainModelBinder binder = new DomainModelBinder();

    public MetadataSerializer(String modelType) {
    }

    public DomainModelBinder getBinder() {
        return binder;
    }

    public Map<String, Object> serializeToMap(Object value) {
        return new DcJsonSerializer(binder).serializeToMap(value, null);
    }
}
