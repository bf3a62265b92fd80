package t3.common.license.product;

/**
 * The installed product: its version and whether update checks are switched off for it.
 */
public class ProductInfo {
    private final String version;
    /**
     * Set once; nothing here changes it after construction.
     */
    private final boolean updateCheckDisabled;

    public ProductInfo(String version, boolean updateCheckDisabled) {
        this.version = version;
        this.updateCheckDisabled = updateCheckDisabled;
    }

    public String getVersion() {
        return version;
    }

    public boolean isUpdateCheckDisabled() {
        return updateCheckDisabled;
    }
}
