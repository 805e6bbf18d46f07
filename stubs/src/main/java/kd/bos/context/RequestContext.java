/*
 * Stand-in for the host platform: the current request's context, from system properties
 * host.account (default "1") and host.lang (default "zh_CN").
 */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public String getAccountId() {
        return System.getProperty("host.account", "1");
    }

    public Lang getLang() {
        return Lang.valueOf(System.getProperty("host.lang", "zh_CN"));
    }
}
