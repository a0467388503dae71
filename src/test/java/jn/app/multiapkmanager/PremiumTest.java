/*
 * Robolectric tests of the premium purchase screen against the BillingStandIn held in store.
 * registerStore makes the billing service resolvable and bindable before any screen opens.
 * openWithInventory starts the dashboard, opens premium through the upgrade entry and waits until
 * the screen's inventory field is set, because that query runs off the main thread. Tests then
 * press restore or buy and read the resulting alert text and the isPremiumAdsPurchased preference.
 */
package jn.app.multiapkmanager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.android.vending.billing.BillingStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import jn.app.multiapkmanager.Activity.GoPremiumActivity;
import jn.app.multiapkmanager.Application.MultiApkManagerApplication;

import static jn.app.multiapkmanager.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * JUnit builds a new test object for each test, so each test gets a fresh store; setOwned
     * changes what it reports as owned.
     */
    private final BillingStandIn store = new BillingStandIn();

    /** The device's store answers the billing bind intent with the stand-in. */
    @Before
    public void registerStore() {
        // The app's billing bind intent is expected to resolve to this component. The intent
        // filter makes it resolvable, and the bind hands back store.
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service, store);
    }

    private GoPremiumActivity openWithInventory() throws Exception {
        GoPremiumActivity premium = Device.open(Device.startDashboard(), R.id.upgrade_btn, GoPremiumActivity.class).get();
        // The private field is read by reflection; if it is still null after await gives up, the
        // steps that follow fail.
        Device.await(() -> ReflectionHelpers.getField(premium, "inventory") != null);
        return premium;
    }

    private static String alert() {
        Device.idle();
        // Idles so the alert posted by the click exists; throws NullPointerException if no alert
        // was shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void restoreWithNothingOwnedFindsNoPurchase() throws Exception {
        openWithInventory().findViewById(R.id.restore_premium).performClick();
        assertEquals("No Purchases to Restore!!", alert());
    }

    @Test
    public void ownedItemWhoseSignatureDoesNotVerifyIsNotRestored() throws Exception {
        store.setOwned(MultiApkManagerApplication.PREMIUM_ADS);
        // Even with PREMIUM_ADS owned, restore is expected to report nothing and to leave the
        // preference false.
        openWithInventory().findViewById(R.id.restore_premium).performClick();
        assertEquals("No Purchases to Restore!!", alert());
        assertFalse(MultiApkManagerApplication.getAppPreferences().getBoolean("isPremiumAdsPurchased", false));
    }

    @Test
    public void buyIsRefusedAndUnlocksNothing() throws Exception {
        GoPremiumActivity premium = openWithInventory();
        // With nothing owned, buy shows no alert, leaves the button fully opaque and sets no flag.
        premium.findViewById(R.id.buy_premium).performClick();
        Device.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1.0f, premium.findViewById(R.id.buy_premium).getAlpha(), 0);
        assertFalse(MultiApkManagerApplication.getAppPreferences().getBoolean("isPremiumAdsPurchased", false));
        // Once the item is owned, buy shows the already-own alert and still unlocks nothing.
        store.setOwned(MultiApkManagerApplication.PREMIUM_ADS);
        premium.findViewById(R.id.buy_premium).performClick();
        assertEquals("You already own this item.Try restoring it.", alert());
        assertFalse(MultiApkManagerApplication.getAppPreferences().getBoolean("isPremiumAdsPurchased", false));
    }

    @Test
    public void withoutConnectionShowsTheNoInternetDialog() {
        // The network is cleared before the screen is built directly, without the dashboard, so
        // the no-internet dialog appears while it sets up.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(GoPremiumActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.messagetext));
    }

    @Test
    public void purchasesUpdatedBroadcastQueriesTheInventoryAgain() throws Exception {
        GoPremiumActivity premium = openWithInventory();
        // Keeps the first inventory; the broadcast should trigger a new query, which shows up as a
        // different object in the field.
        Object first = ReflectionHelpers.getField(premium, "inventory");
        premium.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        Device.await(() -> ReflectionHelpers.getField(premium, "inventory") != first);
        // Compares references, since a new query yields a new object whatever its contents.
        assertFalse(first == ReflectionHelpers.getField(premium, "inventory"));
    }
}
