/*
 * Stand-in for the host platform: the status a page opens in.
 */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, VIEW
}
