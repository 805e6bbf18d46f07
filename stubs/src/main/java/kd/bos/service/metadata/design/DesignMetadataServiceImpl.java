/*
 * Stand-in for the host platform: design-time metadata services. The domain model of a model
 * type is the classpath file domainmodel/<modelType>.json (null when there is none).
 */
package kd.bos.service.metadata.design;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class DesignMetadataServiceImpl {

    public String getDomainModelExt(String modelType) {
        try (InputStream in = DesignMetadataServiceImpl.class.getClassLoader()
                .getResourceAsStream("domainmodel/" + modelType + ".json")) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
