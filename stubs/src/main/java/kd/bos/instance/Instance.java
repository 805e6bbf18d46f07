/*
 * Stand-in for the host platform: facts about the running instance, from settings.
 */
package kd.bos.instance;

public final class Instance {
    private Instance() {
    }

    /** System property host.cluster, default "local". */
    public static String getClusterName() {
        return System.getProperty("host.cluster", "local");
    }
}
