/*
 * Stand-in for the host platform: the type binder a serializer is built with. This stand-in
 * serializes by reflection and needs no types from it.
 */
package kd.bos.dataentity.serialization;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder {
    public ListDcxmlBinder(boolean onlyLocaleVersion, List<IDataEntityType> dataEntityTypes) {
    }
}
