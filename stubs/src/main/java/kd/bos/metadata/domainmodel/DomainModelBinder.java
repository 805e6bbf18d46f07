/*
 * Stand-in for the host platform: the binder of a metadata serializer; its settings do not change
 * what this stand-in writes.
 */
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;

import kd.bos.dataentity.serialization.ListDcxmlBinder;

public class DomainModelBinder extends ListDcxmlBinder {
    public DomainModelBinder() {
        super(false, new ArrayList<>());
    }

    public void setLCId(String lcId) {
    }

    public void setWriteInheritFlag(boolean writeInheritFlag) {
    }
}
