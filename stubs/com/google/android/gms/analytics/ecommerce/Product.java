// Stand-in for Google Analytics' ecommerce Product: a product described by its category, put into
// screen-view hits that are only logged.
package com.google.android.gms.analytics.ecommerce;

public final class Product {
    private String category;

    public Product setCategory(String category) {
        this.category = category;
        return this;
    }

    @Override
    public String toString() {
        return "category=" + category;
    }
}
