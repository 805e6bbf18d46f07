/*
 * Stand-in for the host platform: how far an extension may change a property.
 */
package kd.bos.metadata.extensible;

public enum ExtLockTypeEnum {
    defaults, unlock, lock, speciallock
}
