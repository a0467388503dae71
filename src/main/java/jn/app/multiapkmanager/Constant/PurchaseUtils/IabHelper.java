/*
 * startSetup binds the billing service and keeps it in mService only when the service reports
 * in-app billing as supported; the other calls use mService and expect setup to have succeeded.
 * queryInventoryAsync and launchPurchaseFlow share one in-progress flag, so only one may run at a
 * time, and a second call throws IabAsyncInProgressException. A purchase started by
 * launchPurchaseFlow ends in handleActivityResult, which the host activity has to call with its
 * activity results. Every outcome goes through endPurchase, which clears the flag and the listener
 * before it reports.
 */
package jn.app.multiapkmanager.Constant.PurchaseUtils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (API 3) for "inapp" items. A purchase is kept only
 * when its signature verifies against the base64 public key.
 */
public class IabHelper {
    /**
     * 0 means success in every result; the negative codes are ones this helper assigns itself.
     */
    static final int BILLING_UNAVAILABLE = 3;
    static final int ERROR = -1001;
    static final int VERIFICATION_FAILED = -1003;
    static final String INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    private final Context mContext;
    private final String mSignatureBase64;
    private boolean mDebugLog;
    /**
     * volatile because the binder callbacks write it while the inventory thread reads it.
     */
    private volatile IInAppBillingService mService;
    /**
     * Read and written only through the synchronized flag methods; true from a start until
     * flagEndAsync.
     */
    private boolean mAsyncInProgress;
    /**
     * Remembered so handleActivityResult can tell its own result from others.
     */
    private int mRequestCode;
    /**
     * Non-null only while a purchase is pending; endPurchase clears it.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                int response = BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        // Asks about API version 3 and the inapp type; the service is kept only
                        // when the answer is 0.
                        response = service.isBillingSupported(3, mContext.getPackageName(), INAPP);
                    }
                } catch (Exception e) {
                    response = ERROR;
                }
                // On any non-zero response the binding stays but mService is null, so later calls
                // end with ERROR through their exception handling.
                mService = response == 0 ? service : null;
                listener.onIabSetupFinished(new IabResult(response, "Setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // If no service resolves, bindService is never called; if no service resolves or the bind
        // fails, the listener gets BILLING_UNAVAILABLE at once and onServiceConnected never runs.
        if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync();
        // A handler on the main looper, so the listener runs on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                final int response = queryPurchases(inv);
                // The flag is cleared on the worker thread before the result is posted, so the
                // listener may start another operation.
                flagEndAsync();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(new IabResult(response, "Inventory"), inv);
                    }
                });
            }
        }).start();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        flagStartAsync();
        // Stored before the service call so that endPurchase, reached on any failure below, has a
        // listener to report to.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            // A refusal from the service ends the purchase at once; on success the outcome waits
            // for handleActivityResult.
            if (response != 0) {
                endPurchase(response, null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The result comes back to act's onActivityResult with requestCode, which must then be
            // passed to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            endPurchase(ERROR, null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for results that are not this helper's, leaving them to the caller; once
        // endPurchase has cleared the listener, a repeated result is also ignored.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // A null intent counts as ERROR; a missing RESPONSE_CODE extra reads as 0.
        int response = data == null ? ERROR : data.getIntExtra("RESPONSE_CODE", 0);
        if (resultCode != Activity.RESULT_OK || response != 0) {
            // E.g. a cancelled flow has a result code other than OK and response 0, so ERROR is
            // reported.
            endPurchase(response != 0 ? response : ERROR, null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        try {
            // A failed check still builds the Purchase, but endPurchase hands the listener null
            // for any non-zero code.
            endPurchase(verify(purchaseData, signature) ? 0 : VERIFICATION_FAILED,
                    new Purchase(purchaseData));
        } catch (Exception e) {
            endPurchase(ERROR, null);
        }
        return true;
    }

    public synchronized void flagEndAsync() {
        mAsyncInProgress = false;
    }

    /**
     * Checks and sets under one lock, so two threads cannot both start an operation.
     */
    private synchronized void flagStartAsync() throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException();
        }
        mAsyncInProgress = true;
    }

    private int queryPurchases(Inventory inv) {
        String continueToken = null;
        try {
            do {
                // Pages through the owned items, passing each page's continuation token to the
                // next call and starting from null.
                Bundle owned = mService.getPurchases(3, mContext.getPackageName(), INAPP, continueToken);
                int response = owned.getInt("RESPONSE_CODE");
                if (response != 0) {
                    return response;
                }
                ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                for (int i = 0; i < dataList.size(); i++) {
                    // The two lists are paired by index; purchases that fail verification are
                    // dropped without error, so inv holds only verified ones.
                    if (verify(dataList.get(i), signatureList.get(i))) {
                        inv.add(new Purchase(dataList.get(i)));
                    }
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continueToken));
        } catch (Exception e) {
            // Any exception, including one from a null service, gives ERROR; purchases already
            // added to inv from earlier pages stay there.
            return ERROR;
        }
        return 0;
    }

    /**
     * SHA1withRSA over the purchase data; a missing or bad key or signature never verifies.
     */
    boolean verify(String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            // The key is a base64 X.509-encoded RSA public key; any decoding or key error goes to
            // the catch and ends in false.
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            sig.update(signedData.getBytes("UTF-8"));
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
        } catch (Exception e) {
            // falls through: not verified
        }
        // Logs the signed data only when debug logging is enabled.
        if (mDebugLog) {
            Log.d("IabHelper", "Purchase signature not verified: " + signedData);
        }
        return false;
    }

    private void endPurchase(int response, Purchase purchase) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener and the flag are cleared before the callback, so the listener may start a
        // new purchase; the purchase is passed on only when the response is 0.
        mPurchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(new IabResult(response, "Purchase"), response == 0 ? purchase : null);
    }
}
