/*
 * Stand-in for the host platform: the version of the platform's database.
 */
package kd.bos.entity;

public final class DBVersion {
    private DBVersion() {
    }

    public static String getVer() {
        return "1.0";
    }
}
