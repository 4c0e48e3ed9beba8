// Stand-in for the maker's billing wrapper com.superpro.billing (not served by any registry): a
// product id with its type ("inapp" or "subs").
package com.superpro.billing;

public class SkuWithType {

    public final String sku;
    public final String type;

    public SkuWithType(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    @Override
    public String toString() {
        return "SkuWithType{sku=" + sku + ", type=" + type + "}";
    }
}
