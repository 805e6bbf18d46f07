/*
 * Stand-in for the host platform: the root entity of base data (model type BaseFormModel).
 */
package kd.bos.metadata.entity;

public class BaseEntity extends MainEntity {
    private static final long serialVersionUID = 1L;
}
