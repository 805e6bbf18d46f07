/*
 * Stand-in for the host platform: the installed version of one product.
 */
package kd.bos.dbversion;

public class IndustryVersionInfo {
    private final String productNumber;
    private final String version;

    public IndustryVersionInfo(String productNumber, String version) {
        this.productNumber = productNumber;
        this.version = version;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public String getVersion() {
        return version;
    }
}
