/*
 * Stand-in for the host platform: designer helpers. ISV_LIST is the listed ISVs, from the system
 * property host.isvs (comma-separated, default "demo,partner"), read when the class loads.
 */
package kd.bos.devportal.common.util;

import java.util.Arrays;
import java.util.List;

public final class DesignerUtils {
    public static final List<String> ISV_LIST = Arrays.asList(
            System.getProperty("host.isvs", "demo,partner").trim().split("\\s*,\\s*"));

    private DesignerUtils() {
    }
}
