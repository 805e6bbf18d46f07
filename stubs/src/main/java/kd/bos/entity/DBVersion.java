/*
 * Stand-in for the host platform: the version of the platform's database, from system property
 * host.dbversion (default "1.0").
 */
package kd.bos.entity;

public final class DBVersion {
    private DBVersion() {
    }

    public static String getVer() {
        return System.getProperty("host.dbversion", "1.0");
    }
}
