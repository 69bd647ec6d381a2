// Stand-in for Google Analytics' ecommerce ProductAction: the action done on a product (a click), put
// into screen-view hits that are only logged.
package com.google.android.gms.analytics.ecommerce;

public final class ProductAction {
    public static final String ACTION_CLICK = "click";

    private final String action;

    public ProductAction(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return action;
    }
}
