/*
 * Stand-in for the host platform: the installed product versions, from system property
 * host.versions ("product:version,product:version", default none).
 */
package kd.bos.servicehelper.dbversion;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dbversion.IndustryVersionInfo;

public final class IndustryVersionServiceHelper {
    private IndustryVersionServiceHelper() {
    }

    public static List<IndustryVersionInfo> getVersionInfos() {
        List<IndustryVersionInfo> infos = new ArrayList<>();
        for (String item : System.getProperty("host.versions", "").split(",")) {
            String[] parts = item.trim().split(":", 2);
            if (parts.length == 2) {
                infos.add(new IndustryVersionInfo(parts[0].trim(), parts[1].trim()));
            }
        }
        return infos;
    }
}
