/*
 * Stand-in for the host platform: an element type of the domain model (id = the element's class
 * simple name) and its properties.
 */
package kd.bos.metadata.domainmodel;

import java.util.List;

public class ElementType {
    private final String id;
    private final List<Property> properties;

    public ElementType(String id, List<Property> properties) {
        this.id = id;
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    public List<Property> getProperties() {
        return properties;
    }
}
