/*
 * Stand-in for the host platform: the control of a header field.
 */
package kd.bos.metadata.form;

public class FieldAp extends ControlAp<Object> {
    private static final long serialVersionUID = 1L;
}
