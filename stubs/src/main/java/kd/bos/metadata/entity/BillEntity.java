/*
 * Stand-in for the host platform: the root entity of a bill (model type BillFormModel).
 */
package kd.bos.metadata.entity;

public class BillEntity extends MainEntity {
    private static final long serialVersionUID = 1L;
}
