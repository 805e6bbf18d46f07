/*
 * Stand-in for the host platform: the property locks of one element (field, operation, rule
 * holder), by element id.
 */
package kd.bos.metadata.extensible;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Item implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private List<Prop> props = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Prop> getProps() {
        return props;
    }

    public void setProps(List<Prop> props) {
        this.props = props;
    }

    /** The lock name of the property, or "defaults" when it has none. */
    public String getPropExtLockType(String propId) {
        if (props != null) {
            for (Prop prop : props) {
                if (propId.equals(prop.getId()) && prop.getLockType() != null) {
                    return prop.getLockType().name();
                }
            }
        }
        return ExtLockTypeEnum.defaults.name();
    }
}
