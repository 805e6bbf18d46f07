/*
 * Stand-in for the host platform: the operation types, read once from the classpath file
 * optypes.json.
 */
package kd.bos.entity.operate;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

public final class OperationTypeCache {
    private static Map<String, OperationType> types;

    private OperationTypeCache() {
    }

    /** The operation type of that id, or null. */
    public static OperationType LoadSingle(String id) {
        return types().get(id);
    }

    public static boolean isEntityOperation(String id) {
        OperationType type = types().get(id);
        return type != null && type.isEntityOperation();
    }

    private static synchronized Map<String, OperationType> types() {
        if (types == null) {
            try (InputStream in = OperationTypeCache.class.getClassLoader().getResourceAsStream("optypes.json")) {
                List<OperationType> list = SerializationUtils.fromJsonStringToList(
                        new String(in.readAllBytes(), StandardCharsets.UTF_8), OperationType.class);
                types = new HashMap<>();
                for (OperationType type : list) {
                    types.put(type.getId(), type);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return types;
    }
}
