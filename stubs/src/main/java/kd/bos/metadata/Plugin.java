/*
 * Stand-in for the host platform: a plugin registered on a form or an operation, by class name.
 */
package kd.bos.metadata;

import java.io.Serializable;

public class Plugin implements Serializable {
    private static final long serialVersionUID = 1L;
    private String className;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
