/*
 * Stand-in for the host platform: where and how a page opens. Pages of this stand-in all open the
 * same way, so it keeps neither.
 */
package kd.bos.form;

public class OpenStyle {
    public void setShowType(ShowType showType) {
    }

    public void setTargetKey(String targetKey) {
    }
}
