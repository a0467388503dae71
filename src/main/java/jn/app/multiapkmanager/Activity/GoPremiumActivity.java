/*
 * Runs the in-app purchase screen that removes ads, with buttons to buy it and to restore an
 * earlier purchase. When online, setupPurchase builds an IabHelper, registers a purchases-updated
 * receiver once setup succeeds, and caches the queried Inventory. A buy goes through
 * launchPurchaseFlow, and its result comes back via onActivityResult into
 * mPurchaseFinishedListener. A restore reads the cached inventory. The ownership state lives in
 * two app preference flags, and each button's alpha mirrors it: 0.5 means already done, and
 * onClick ignores a dimmed button.
 */
package jn.app.multiapkmanager.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import jn.app.multiapkmanager.Application.MultiApkManagerApplication;
import jn.app.multiapkmanager.Constant.CheckinternetConnection;
import jn.app.multiapkmanager.Constant.PurchaseUtils.IabBroadcastReceiver;
import jn.app.multiapkmanager.Constant.PurchaseUtils.IabHelper;
import jn.app.multiapkmanager.Constant.PurchaseUtils.IabResult;
import jn.app.multiapkmanager.Constant.PurchaseUtils.Inventory;
import jn.app.multiapkmanager.Constant.PurchaseUtils.Purchase;
import jn.app.multiapkmanager.R;
import jn.app.multiapkmanager.Widget.MyTextView;

public class GoPremiumActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener, View.OnClickListener {

    ImageView back_image;
    RelativeLayout addlayout;
    private IabHelper mHelper;
    private IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Null until the first successful inventory query. A restore tapped before that only shows the
     * "NO Inventory!!" alert.
     */
    private Inventory inventory;
    MyTextView buy_premium, restore_premium, versioncode;
    AdView adView;

    public IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    public IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_premium);

        // Offline, setupPurchase never runs and mHelper stays null. A dialog appears instead.
        if (CheckinternetConnection.isConnectionAvailable(this)) {

            setupPurchase();
        } else {
            ShowInternetDialog(getResources().getString(R.string.no_internet));
        }

        Initialize();
        Onclick();
    }


    private void ShowInternetDialog(String message) {

        final Dialog dialog = new Dialog(GoPremiumActivity.this, R.style.NewDialog);
        dialog.setContentView(R.layout.app_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView messagetext = dialog.findViewById(R.id.messagetext);
        TextView canceltext = dialog.findViewById(R.id.canceltext);
        TextView oktext = dialog.findViewById(R.id.oktext);

        messagetext.setText(message);
        // Used as a one-button notice: the cancel option is hidden and OK only dismisses.
        canceltext.setVisibility(View.GONE);
        oktext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        dialog.show();

    }


    private void Onclick() {
        buy_premium.setOnClickListener(this);
        restore_premium.setOnClickListener(this);

    }

    private void Initialize() {
        buy_premium = findViewById(R.id.buy_premium);
        restore_premium = findViewById(R.id.restore_premium);
        addlayout = findViewById(R.id.addlayout);
        versioncode = findViewById(R.id.versioncode);
        back_image = findViewById(R.id.back_image);

        back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        versioncode.setText(getResources().getString(R.string.version) + " 1.0.7");

        // Alpha acts as the button state. A stored purchase dims the button to 0.5, and onClick
        // then skips the buy.
        if (MultiApkManagerApplication.getAppPreferences().getBoolean("isPremiumAdsPurchased", false)) {
            buy_premium.setAlpha(0.5f);

        } else {
            buy_premium.setAlpha(1.0f);
        }

        // A stored restore flag dims the restore button the same way, so restore is only offered
        // once.
        if (MultiApkManagerApplication.getAppPreferences().getBoolean("isPremiumAdsrestored", false)) {
            restore_premium.setAlpha(0.5f);

        } else {
            restore_premium.setAlpha(1.0f);
        }


        if (CheckinternetConnection.isConnectionAvailable(this)) {

            adView = MultiApkManagerApplication.getBanner_Addview(this);
            addlayout.addView(adView);
        } else {
            addlayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }

    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    // To Check Purchase
    private void setupPurchase() {

        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {

                // Keeps the inventory only on success. A failed query leaves the previous value,
                // or null.
                if (mHelper != null && !result.isFailure()) {
                    inventory = inv;
                }

            }
        };

        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result,
                                              Purchase purchase) {
                // The code treats response 7 as an item already owned, as its message says. It
                // dims the buy button and hides the ad, but sets no preference flag.
                if (result.getResponse() == 7) {

                    addlayout.setVisibility(View.GONE);
                    buy_premium.setAlpha(0.5f);

                    complain("You already own this item.Try restoring it.");

                } else if (!result.isFailure()) {

                    buy_premium.setAlpha(0.5f);
                    addlayout.setVisibility(View.GONE);
                    // Saved so the next visit's Initialize dims the buy button.
                    MultiApkManagerApplication.getAppPreferences().edit().putBoolean("isPremiumAdsPurchased", true).apply();

                }
            }
        };

        mHelper = new IabHelper(this, MultiApkManagerApplication.BASE_KEY);
        mHelper.enableDebugLogging(true);

        // Setup finishes asynchronously. The receiver and the first inventory query are only set
        // up after a successful result, and nothing happens if mHelper is null.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            public void onIabSetupFinished(IabResult result) {

                if (result.isSuccess()) {

                    if (mHelper == null) {
                        return;
                    }

                    mBroadcastReceiver = new IabBroadcastReceiver(GoPremiumActivity.this);
                    // Purchase updates broadcast with this action reach receivedBroadcast, which
                    // queries the inventory again.
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(mBroadcastReceiver, broadcastFilter);

                    try {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {

                    }
                }
            }
        });
    }

    void launchPurchase(String sku, int REQUEST_CODE) {

        try {
            mHelper.launchPurchaseFlow(this, MultiApkManagerApplication.PREMIUM_ADS, REQUEST_CODE,
                    mPurchaseFinishedListener, "");
        } catch (IabHelper.IabAsyncInProgressException e) {
            // If another helper operation is still running, the user is told to retry, and
            // flagEndAsync is called before returning.
            complain("Error launching purchase flow. Please Try Again or Try Restoring Purchase!");
            mHelper.flagEndAsync();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        Log.d("==GOPREMIUM==", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        System.out.println("=====================onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // The purchase flow's result returns here. The helper gets the first chance to handle it,
        // and only an unhandled result goes to super.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("==GOPREMIUM==", "onActivityResult handled by IABUtil.");
        }
    }


    /**
     * Reports both errors and successes in a plain alert. The OK button has a null listener, so it
     * only closes the alert.
     */
    private void complain(String message) {


        Log.e("ERROR", "**** TrivialDrive Error: " + message);

        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("ERROR", "Showing alert dialog: " + message);
        bld.create().show();
    }

    @Override
    public void receivedBroadcast() {

        try {

            // A query already in progress makes this call throw, and the user then sees an error
            // alert.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.buy_premium:

                // Only an undimmed button (alpha exactly 1.0) starts a purchase.
                if (v.getAlpha() == 1.0f) {
                    launchPurchase(MultiApkManagerApplication.PREMIUM_ADS, MultiApkManagerApplication.PREMIUM_ADS_REQUESTCODE);
                }
                break;
            case R.id.restore_premium:
                if (v.getAlpha() == 1.0f) {
                    if (inventory != null) {
                        // The restore reads the cached inventory rather than querying again. If a
                        // purchase is found, both flags are set, the ad is hidden and the restore
                        // button is dimmed. If none is found, only an alert appears.
                        Purchase premade = inventory.getPurchase(MultiApkManagerApplication.PREMIUM_ADS);
                        if (premade != null) {
                            MultiApkManagerApplication.getAppPreferences().edit().putBoolean("isPremiumAdsPurchased", true).apply();
                            MultiApkManagerApplication.getAppPreferences().edit().putBoolean("isPremiumAdsrestored", true).apply();
                            complain("Purchases Restored!");
                            addlayout.setVisibility(View.GONE);
                            restore_premium.setAlpha(0.5f);
                        } else {
                            complain("No Purchases to Restore!!");
                        }
                    } else {
                        complain("NO Inventory!!");
                    }
                }

                break;

        }
    }


}
