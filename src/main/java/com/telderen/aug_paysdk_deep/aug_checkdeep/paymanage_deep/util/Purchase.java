/*
 * Parses one store purchase JSON and keeps the raw text plus the two fields the billing code
 * needs, the product id and the purchase token.
 */
package com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store describes it in its purchase data (JSON).
 */
public class Purchase {
    /**
     * Package-private, so IabHelper reads the token directly when consuming.
     */
    final String itemType;
    final String token;
    private final String sku;
    private final String json;

    /**
     * A missing productId or purchaseToken makes getString throw JSONException, so no half-filled
     * Purchase is ever created.
     */
    Purchase(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.itemType = itemType;
        this.json = json;
        sku = o.getString("productId");
        token = o.getString("purchaseToken");
    }

    public String getSku() { return sku; }

    @Override
    public String toString() { return "Purchase(type:" + itemType + "): " + json; }
}
