/*
 * Stand-in for the host platform: a business rule, with its condition and what it does.
 */
package kd.bos.metadata.entity.rule;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class BizRule implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String preCondition;
    private String preDescription;
    private LocaleString description;
    private boolean enabled = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(String preCondition) {
        this.preCondition = preCondition;
    }

    public String getPreDescription() {
        return preDescription;
    }

    public void setPreDescription(String preDescription) {
        this.preDescription = preDescription;
    }

    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
