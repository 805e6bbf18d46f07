/*
 * Stand-in for the host platform: a field referring to base data of the entity numbered
 * baseEntityNumber.
 */
package kd.bos.metadata.entity.commonfield;

public class BasedataField extends Field<Object> {
    private static final long serialVersionUID = 1L;
    private String baseEntityNumber;

    public String getBaseEntityNumber() {
        return baseEntityNumber;
    }

    public void setBaseEntityNumber(String baseEntityNumber) {
        this.baseEntityNumber = baseEntityNumber;
    }
}
