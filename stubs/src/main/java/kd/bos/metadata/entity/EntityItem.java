/*
 * Stand-in for the host platform: an item of entity metadata (entity or field). Its class simple
 * name is its element type id in the domain model.
 */
package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractElement;

public abstract class EntityItem<T> extends AbstractElement {
    private static final long serialVersionUID = 1L;
}
