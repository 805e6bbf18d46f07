/*
 * Stand-in for the host platform: writes operation log entries, kept in a list the host reads.
 */
package kd.bos.devportal.common.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public final class AppUtils {
    /** One op log entry, the two texts taken from their bridges. */
    public record OpLog(String entityNumber, String opKey, String formId, String result,
                        String opName, String description, String[] args) {
    }

    private static final List<OpLog> OP_LOGS = new CopyOnWriteArrayList<>();

    private AppUtils() {
    }

    public static void addOpLog(String entityNumber, String opKey, String formId, String result,
                                MultiLangEnumBridge opName, MultiLangEnumBridge description, String[] args) {
        OP_LOGS.add(new OpLog(entityNumber, opKey, formId, result, opName.toString(), description.toString(), args));
    }

    /** Host side: the entries written so far (clear() it to start over). */
    public static List<OpLog> getOpLogs() {
        return OP_LOGS;
    }
}
