package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of one in-app product or subscription, read from the JSON the billing service returns
 * (Play Billing's SkuDetails; the rest of this package holds the other billing types).
 */
public class SkuDetails {

    private final String originalJson;
    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.parsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    /** Formatted price with currency sign, e.g. "$2.99". */
    public String getPrice() {
        return parsedJson.optString("price");
    }

    /** Price in micro-units: 1,000,000 micro-units are one unit of the currency. */
    public long getPriceAmountMicros() {
        return parsedJson.optLong("price_amount_micros");
    }

    /** ISO 4217 currency code, e.g. "USD". */
    public String getPriceCurrencyCode() {
        return parsedJson.optString("price_currency_code");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
