// Stand-in for the device's store service: answers unpaid, holds no key, talks to no server.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class BillingStandIn extends IInAppBillingService.Stub {

    private String ownedSku;

    public void setOwned(String sku) {
        ownedSku = sku;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> sigs = new ArrayList<String>();
        if (ownedSku != null && "inapp".equals(type)) {
            data.add("{\"productId\":\"" + ownedSku + "\",\"packageName\":\"" + packageName
                    + "\",\"purchaseState\":0,\"purchaseToken\":\"stand-in\"}");
            sigs.add("");
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", sku != null && sku.equals(ownedSku) ? 7 : 4);
        return b;
    }
}
