/*
 * Loads the payment configuration asset once per process into a cached singleton that holds the
 * store key and the item list, which callers read through the getters.
 */
package com.telderen.aug_paysdk_deep.config;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * 计费点配置：读取 assets/pay_config.json 中的 gpKey 和商品列表
 */
public class ItemCatalog {
    private static ItemCatalog instance = null;
    private String gpKey = "";
    private final ArrayList<CatalogItem> items = new ArrayList<CatalogItem>();

    public static class CatalogItem {
        public String pointId;
        public String point;
        public String productId;
        public String price;
    }

    /**
     * Any failure is only logged: the key stays as read, or empty, and the list keeps whatever
     * items were parsed before the error.
     */
    private ItemCatalog(Context context) {
        try {
            InputStream in = context.getAssets().open("pay_config.json");
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // stream as one string; an empty asset throws NoSuchElementException.
            JSONObject config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            // optString gives an empty string when gpKey is missing, so a file without a key still
            // loads its items.
            gpKey = config.optString("gpKey");
            JSONArray list = config.getJSONArray("items");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                CatalogItem item = new CatalogItem();
                // All four fields are required; the first item that lacks one stops the loop, and
                // the earlier items are kept.
                item.pointId = o.getString("pointId");
                item.point = o.getString("point");
                item.productId = o.getString("productId");
                item.price = o.getString("price");
                items.add(item);
            }
        } catch (Exception e) {
            Log.e("PaymentGpPay", "pay_config.json: " + e);
        }
    }

    /**
     * The context of the first call decides what is loaded; contexts passed later are ignored.
     */
    public static synchronized ItemCatalog getInstance(Context context) {
        if (instance == null) {
            instance = new ItemCatalog(context);
        }
        return instance;
    }

    public String getGpKey() {
        return gpKey;
    }

    /**
     * Returns the cached list itself, so a change made by one caller is seen by every other
     * caller.
     */
    public ArrayList<CatalogItem> getItems() {
        return items;
    }
}
