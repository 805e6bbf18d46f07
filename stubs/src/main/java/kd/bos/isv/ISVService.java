/*
 * Stand-in for the host platform: the current ISV is the system property host.isv (default
 * "demo").
 */
package kd.bos.isv;

public final class ISVService {
    private ISVService() {
    }

    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("host.isv", "demo"));
    }
}
