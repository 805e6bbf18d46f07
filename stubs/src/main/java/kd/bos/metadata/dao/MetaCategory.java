/*
 * Stand-in for the host platform: the kind of metadata read (an entity's entity and form
 * metadata share its id).
 */
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity, Form
}
