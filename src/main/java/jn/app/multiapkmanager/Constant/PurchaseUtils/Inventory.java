/*
 * Holds purchases keyed by SKU; add replaces an earlier purchase with the same SKU, and
 * getPurchase returns null for an unknown one.
 */
package jn.app.multiapkmanager.Constant.PurchaseUtils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    void add(Purchase p) {
        mPurchases.put(p.mSku, p);
    }
}
