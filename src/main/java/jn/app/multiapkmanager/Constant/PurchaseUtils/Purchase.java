/*
 * Parses purchase JSON and keeps only its "productId" as the SKU; a missing field throws
 * JSONException.
 */
package jn.app.multiapkmanager.Constant.PurchaseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    final String mSku;

    Purchase(String jsonPurchaseInfo) throws JSONException {
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }
}
