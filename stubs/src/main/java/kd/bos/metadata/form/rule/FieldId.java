/*
 * Stand-in for the host platform: a reference to a field by id; isv is the ISV that added it.
 */
package kd.bos.metadata.form.rule;

import java.io.Serializable;

public class FieldId implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String isv;

    public FieldId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }
}
