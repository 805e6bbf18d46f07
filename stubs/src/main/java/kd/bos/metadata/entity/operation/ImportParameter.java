/*
 * Stand-in for the host platform: the parameter of importdata: plugins (JSON text) and
 * pre-installed files.
 */
package kd.bos.metadata.entity.operation;

import java.util.List;

public class ImportParameter extends OperationParameter {
    private static final long serialVersionUID = 1L;
    private String plugins;
    private List<ImportPreInsFile> preInsFiles;

    public String getPlugins() {
        return plugins;
    }

    public void setPlugins(String plugins) {
        this.plugins = plugins;
    }

    public List<ImportPreInsFile> getPreInsFiles() {
        return preInsFiles;
    }

    public void setPreInsFiles(List<ImportPreInsFile> preInsFiles) {
        this.preInsFiles = preInsFiles;
    }
}
