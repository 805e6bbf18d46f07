/*
 * Stand-in for the host platform: a property an element type of the domain model offers.
 */
package kd.bos.metadata.domainmodel;

public class Property {
    private final String propertyName;

    public Property(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
