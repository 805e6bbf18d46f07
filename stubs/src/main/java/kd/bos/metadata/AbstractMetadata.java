/*
 * Stand-in for the host platform: what entity and form metadata share beyond an element's id,
 * key, name, parent id and ISV. devType "2" marks an extension of the metadata named by parentId.
 */
package kd.bos.metadata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.extensible.ExtElement;

public abstract class AbstractMetadata extends AbstractElement {
    private static final long serialVersionUID = 1L;
    private String modelType;
    private String devType;
    private boolean enableGlobalExtLimits;
    private List<ExtElement> extElements = new ArrayList<>();

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public boolean isEnableGlobalExtLimits() {
        return enableGlobalExtLimits;
    }

    public void setEnableGlobalExtLimits(boolean enableGlobalExtLimits) {
        this.enableGlobalExtLimits = enableGlobalExtLimits;
    }

    public List<ExtElement> getExtElements() {
        return extElements;
    }

    public void setExtElements(List<ExtElement> extElements) {
        this.extElements = extElements;
    }
}
