/*
 * Stand-in for the host platform: the root control of a bill's form.
 */
package kd.bos.metadata.form;

public class BillFormAp extends FormAp<Object> {
    private static final long serialVersionUID = 1L;
}
