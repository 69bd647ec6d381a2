// Stand-in for the in-app billing sample's SkuDetails: what the store says of an item. There is no
// store here, so the price is unknown (empty).
package inapp.util;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " price=\"" + price + "\"";
    }
}
