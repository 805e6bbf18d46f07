/*
 * Stand-in for the host platform: a control of form metadata. A control showing a field has the
 * field's id. Its class simple name is its element type id in the domain model.
 */
package kd.bos.metadata.form;

import kd.bos.metadata.AbstractElement;

public abstract class ControlAp<T> extends AbstractElement {
    private static final long serialVersionUID = 1L;
}
