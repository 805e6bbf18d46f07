/*
 * Stand-in for the host platform: the type-specific parameter of an operation. Values a
 * parameter page hands over uncast are kept as text or flags.
 */
package kd.bos.metadata.entity.operation;

import java.io.Serializable;

public abstract class OperationParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    protected static String text(Object value) {
        return value == null ? null : value.toString();
    }

    protected static boolean flag(Object value) {
        return value != null && Boolean.parseBoolean(value.toString());
    }
}
