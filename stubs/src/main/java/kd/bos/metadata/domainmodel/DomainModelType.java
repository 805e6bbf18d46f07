/*
 * Stand-in for the host platform: the domain model of a model type, built from its data file
 * {"Categories": [{"ElementTypes": [{"Id", "Properties": [{"PropertyName", ...}]}]}]}.
 */
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainModelType {
    private final Map<String, ElementType> elementTypes = new HashMap<>();

    @SuppressWarnings("unchecked")
    public DomainModelType(Map<String, Object> model) {
        for (Map<String, Object> category : (List<Map<String, Object>>) model.get("Categories")) {
            for (Map<String, Object> type : (List<Map<String, Object>>) category.get("ElementTypes")) {
                List<Property> properties = new ArrayList<>();
                for (Map<String, Object> property : (List<Map<String, Object>>) type.get("Properties")) {
                    properties.add(new Property((String) property.get("PropertyName")));
                }
                elementTypes.putIfAbsent((String) type.get("Id"), new ElementType(properties));
            }
        }
    }

    /** The element type of that id, or null. */
    public ElementType getElementType(String id) {
        return elementTypes.get(id);
    }
}
