/*
 * Stand-in for the host platform: a pre-installed import file of the importdata parameter.
 */
package kd.bos.metadata.entity.operation;

import java.io.Serializable;

public class ImportPreInsFile implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String preInsFile;
    private final boolean enabled;

    public ImportPreInsFile(String preInsFile, boolean enabled) {
        this.preInsFile = preInsFile;
        this.enabled = enabled;
    }

    public String getPreInsFile() {
        return preInsFile;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
