// Stand-in for the in-app billing sample's Purchase: an item the user bought. The billing stand-in
// never makes one (nothing is ever bought here); the type exists for the callers' listeners.
package inapp.util;

public class Purchase {
    private final String sku;
    private final String developerPayload;

    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
