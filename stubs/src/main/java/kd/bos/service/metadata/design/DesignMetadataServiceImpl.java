/*
 * Stand-in for the host platform: design-time metadata services. The domain model of a model
 * type is the classpath file domainmodel/<modelType>.json (null when there is none). A file with
 * "Extends" holds its own element types and takes the rest from the model type it names.
 */
package kd.bos.service.metadata.design;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

public class DesignMetadataServiceImpl {

    @SuppressWarnings("unchecked")
    public String getDomainModelExt(String modelType) {
        String text;
        try (InputStream in = DesignMetadataServiceImpl.class.getClassLoader()
                .getResourceAsStream("domainmodel/" + modelType + ".json")) {
            text = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, Object> model = text == null ? null : SerializationUtils.fromJsonString(text, Map.class);
        if (model == null || !model.containsKey("Extends")) {
            return text;
        }
        Map<String, Object> base = SerializationUtils.fromJsonString(getDomainModelExt((String) model.remove("Extends")), Map.class);
        ((List<Object>) model.get("Categories")).addAll((List<Object>) base.get("Categories"));
        return SerializationUtils.toJsonString(model);
    }
}
