/*
 * Stand-in for the host platform: the domain model of a model type, from the same data file
 * DesignMetadataServiceImpl.getDomainModelExt returns.
 */
package kd.bos.metadata.domainmodel.define;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.service.metadata.design.DesignMetadataServiceImpl;

public final class DomainModelTypeFactory {
    private DomainModelTypeFactory() {
    }

    @SuppressWarnings("unchecked")
    public static DomainModelType getDomainModelType(String modelType, boolean withExtension) {
        String text = new DesignMetadataServiceImpl().getDomainModelExt(modelType);
        return text == null ? null : new DomainModelType(SerializationUtils.fromJsonString(text, Map.class));
    }
}
