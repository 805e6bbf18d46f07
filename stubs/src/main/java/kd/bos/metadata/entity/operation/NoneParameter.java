/*
 * Stand-in for the host platform: the parameter of an operation type that has none.
 */
package kd.bos.metadata.entity.operation;

public class NoneParameter extends OperationParameter {
    private static final long serialVersionUID = 1L;
}
