/*
 * Keeps the process-wide application instance, gives access to shared preferences, and decides
 * when ads are requested. Premium status is a preference flag that is read on every ad request:
 * when it is set, no interstitial is created and banners come back without a loaded ad. How often
 * interstitials appear depends on a static click counter that increaseclick raises and logicmethod
 * checks.
 */
package jn.app.multiapkmanager.Application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MultiApkManagerApplication extends Application {
    /**
     * The publisher's licence key is not part of this project, so no purchase signature verifies.
     */
    public static final String BASE_KEY = "";
    public static final String PREMIUM_ADS = "premium_ads";
    public static final int PREMIUM_ADS_REQUESTCODE = 10001;
    /**
     * Set in onCreate; getAppPreferences needs it, so it works only after the Application has been
     * created.
     */
    private static MultiApkManagerApplication application;
    /**
     * Static, so it carries across screens and starts again at 0 whenever the process starts.
     */
    static int click = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static SharedPreferences getAppPreferences() {
        // Private preferences file shared by every caller in the process.
        return application.getSharedPreferences("MultiApkManager", Context.MODE_PRIVATE);
    }

    private static boolean isPremium() {
        // False until something stores true under this key.
        return getAppPreferences().getBoolean("isPremiumAdsPurchased", false);
    }

    public static void increaseclick() {
        click++;
    }

    /**
     * Every third counted click shows an interstitial.
     */
    public static void logicmethod(Activity activity) {
        // E.g. a count of 3 or more shows one ad and resets the count to 0; below 3 nothing
        // happens and the count is kept.
        if (click >= 3) {
            click = 0;
            showad(activity);
        }
    }

    public static void showad(Activity activity) {
        if (isPremium()) {
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The interstitial shows only when its load finishes, which may be after the user
                // has left the calling screen.
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static AdView getBanner_Addview(Context context) {
        AdView adView = new AdView(context);
        // Premium users still get an AdView to add to layouts; it is never loaded.
        if (!isPremium()) {
            adView.loadAd(new AdRequest.Builder().build());
        }
        return adView;
    }
}
