package jn.app.multiapkmanager.Constant.PurchaseUtils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_NOT_SET_UP = -1008;

    private static final String TAG = "IabHelper";
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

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
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mSignatureBase64;
    private boolean mDebugLog;
    private volatile boolean mSetupDone;
    private volatile IInAppBillingService mService;
    private boolean mAsyncInProgress;
    private boolean mPurchasePending;
    private int mRequestCode;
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
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            setupFinished(listener, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
            return;
        }
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                mService = service;
                if (service == null) {
                    setupFinished(listener, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service interface unavailable.");
                    return;
                }
                try {
                    int response = service.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    mSetupDone = response == 0;
                    setupFinished(listener, response, mSetupDone ? "Setup successful." : "In-app billing v3 not supported.");
                } catch (RemoteException e) {
                    setupFinished(listener, IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                mSetupDone = false;
            }
        };
        if (!mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            setupFinished(listener, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Could not bind billing service.");
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                final int response = queryPurchases(inv);
                flagEndAsync();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onQueryInventoryFinished(new IabResult(response,
                                    response == 0 ? "Inventory refresh successful." : "Error refreshing inventory."), inv);
                        }
                    }
                });
            }
        }).start();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        IInAppBillingService service = mService;
        if (!mSetupDone || service == null) {
            endPurchase(listener, IABHELPER_NOT_SET_UP, "Billing is not set up.", null);
            return;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle == null ? IABHELPER_BAD_RESPONSE : responseOf(buyIntentBundle);
            PendingIntent pendingIntent = response == 0 ? (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT") : null;
            if (pendingIntent == null) {
                endPurchase(listener, response != 0 ? response : IABHELPER_BAD_RESPONSE, "Unable to buy item " + sku, null);
                return;
            }
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasePending = true;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            endPurchase(listener, IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.", null);
        } catch (RemoteException e) {
            endPurchase(listener, IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.", null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mPurchasePending || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        if (data == null) {
            endPurchase(listener, IABHELPER_BAD_RESPONSE, "Null data in purchase result.", null);
            return true;
        }
        int response = responseOf(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_OK && response == 0) {
            if (!verifyPurchase(purchaseData, signature)) {
                endPurchase(listener, IABHELPER_VERIFICATION_FAILED, "Signature verification failed.", null);
                return true;
            }
            try {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                endPurchase(listener, 0, "Success", purchase);
            } catch (JSONException e) {
                endPurchase(listener, IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.", null);
            }
            return true;
        }
        int code = response != 0 ? response
                : resultCode == Activity.RESULT_CANCELED ? IABHELPER_USER_CANCELLED : IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
        endPurchase(listener, code, "Purchase not completed.", null);
        return true;
    }

    public synchronized void flagEndAsync() {
        mAsyncInProgress = false;
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start " + operation + ": another async operation is in progress.");
        }
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private int queryPurchases(Inventory inv) {
        IInAppBillingService service = mService;
        if (!mSetupDone || service == null) {
            return IABHELPER_NOT_SET_UP;
        }
        String continueToken = null;
        try {
            do {
                Bundle owned = service.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                if (owned == null) {
                    return IABHELPER_BAD_RESPONSE;
                }
                int response = responseOf(owned);
                if (response != 0) {
                    return response;
                }
                ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (dataList == null || signatureList == null) {
                    return IABHELPER_BAD_RESPONSE;
                }
                for (int i = 0; i < dataList.size(); i++) {
                    String signature = i < signatureList.size() ? signatureList.get(i) : null;
                    if (verifyPurchase(dataList.get(i), signature)) {
                        inv.add(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signature));
                    } else {
                        Log.w(TAG, "Purchase signature verification failed; not adding item.");
                    }
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            return IABHELPER_REMOTE_EXCEPTION;
        } catch (JSONException e) {
            return IABHELPER_BAD_RESPONSE;
        }
        return 0;
    }

    private boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing key, data or signature.");
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
            Log.w(TAG, "Signature verification failed.");
        } catch (Exception e) {
            Log.w(TAG, "Signature verification error: " + e);
        }
        return false;
    }

    private static int responseOf(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) {
            return 0;
        }
        return o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
    }

    private void endPurchase(OnIabPurchaseFinishedListener listener, int response, String message, Purchase purchase) {
        flagEndAsync();
        mPurchasePending = false;
        mPurchaseListener = null;
        logDebug("Purchase finished: " + message + " (" + response + ")");
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(response, message), purchase);
        }
    }

    private void setupFinished(OnIabSetupFinishedListener listener, int response, String message) {
        logDebug("Setup finished: " + message + " (" + response + ")");
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(response, message));
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
