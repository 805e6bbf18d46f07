/*
 * Stand-in for the host platform: what entity and form metadata share. devType "2" marks an
 * extension of the metadata named by parentId.
 */
package kd.bos.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.extensible.ExtElement;

public abstract class AbstractMetadata implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String key;
    private LocaleString name;
    private String modelType;
    private String isv;
    private String devType;
    private String parentId;
    private boolean enableGlobalExtLimits;
    private List<ExtElement> extElements = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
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
