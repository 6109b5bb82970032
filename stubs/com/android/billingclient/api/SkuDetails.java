// Stand-in for Google Play Billing 1.x: one product on sale, as the JSON a test listed it with.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final String sku;
    private final String type;

    SkuDetails(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.json = json;
        this.sku = object.getString("productId");
        this.type = object.getString("type");
    }

    String getSku() {
        return sku;
    }

    String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
