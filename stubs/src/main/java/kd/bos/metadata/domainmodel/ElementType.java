/*
 * Stand-in for the host platform: an element type of the domain model (DomainModelType finds it by
 * the element's class simple name) and its properties.
 */
package kd.bos.metadata.domainmodel;

import java.util.List;

public class ElementType {
    private final List<Property> properties;

    public ElementType(List<Property> properties) {
        this.properties = properties;
    }

    public List<Property> getProperties() {
        return properties;
    }
}
