// Stand-in for the in-app billing sample's Inventory: the result of an inventory query. It holds the
// details of the items asked about and no purchase: getPurchase() is always null (unpaid).
package inapp.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    Inventory() {
    }

    void addSkuDetails(String sku, SkuDetails details) {
        skuDetails.put(sku, details);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
