/*
 * Robolectric tests of the dashboard screen: its storage, app and APK counts, the store-version
 * update dialog, the permission gate in front of each entry, the network check on upgrade, the
 * side menu's share and rate links, and the change-log and settings screens. Every test starts
 * from Device.startDashboard, which fixes the storage figures and serves the store page locally.
 * After a tap, next() reads whichever activity or link was started.
 */
package jn.app.multiapkmanager;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import jn.app.multiapkmanager.Activity.ApplicationInfoActivity;
import jn.app.multiapkmanager.Activity.BackUpActivity;
import jn.app.multiapkmanager.Activity.ChaneLogActivity;
import jn.app.multiapkmanager.Activity.DashboardActivity;
import jn.app.multiapkmanager.Activity.DeleteActivity;
import jn.app.multiapkmanager.Activity.GoPremiumActivity;
import jn.app.multiapkmanager.Activity.InstallActivity;
import jn.app.multiapkmanager.Activity.SdCardActivity;
import jn.app.multiapkmanager.Activity.SettingActivity;
import jn.app.multiapkmanager.Activity.SystemAppActivity;
import jn.app.multiapkmanager.Activity.UninstallActivity;

import static jn.app.multiapkmanager.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * The request code 888 used with these below is the one the dashboard is expected to answer: a
     * grant under it opens the screen that was waiting.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private DashboardActivity dashboard;
    private View screen;

    @Before
    public void start() throws Exception {
        dashboard = Device.startDashboard();
        screen = dashboard.getWindow().getDecorView();
    }

    /**
     * Explicit intents give their target class name and implicit ones such as store links give
     * their data URI. It throws NullPointerException when nothing was started, so call it only
     * where a start is expected.
     */
    private String next() {
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void showsStorageUserAppsAndApkFiles() throws Exception {
        // Device registers 1024*1024 blocks of which 512*1024 are available, which is half, so the
        // test expects 4 GB in total and 2 used.
        assertEquals("4", text(screen, R.id.total_storage_count));
        assertEquals("GB", text(screen, R.id.total_mb_font));
        assertEquals("2", text(screen, R.id.use_count_text));
        // Nothing has been written to storage yet, so the APK count starts at 0.
        assertEquals("0", text(screen, R.id.apk_count));
        // Adds one user package (flags 0) and one system package. The install count counts user
        // apps including the app itself, as in InstalledAppsTest, so it becomes 2 and the system
        // package is left out.
        for (int flags : new int[]{0, ApplicationInfo.FLAG_SYSTEM}) {
            PackageInfo app = new PackageInfo();
            app.packageName = "com.example.flags" + flags;
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.flags = flags;
            shadowOf(dashboard.getPackageManager()).installPackage(app);
        }
        // An APK two folders deep is expected to be counted while an empty broken.apk is not,
        // which gives 1: the scan recurses and skips files that are not valid APKs.
        Device.apk(new File(Environment.getExternalStorageDirectory(), "a/b"), "Deep", "com.example.deep", "1");
        new File(Environment.getExternalStorageDirectory(), "broken.apk").createNewFile();
        // updatedata is static and is called directly to refresh the counts; idle lets its posted
        // results reach the views.
        DashboardActivity.updatedata();
        Device.idle();
        assertEquals("2", text(screen, R.id.install_count));
        assertEquals("1", text(screen, R.id.apk_count));
    }

    @Test
    public void newerStoreVersionOffersTheUpdate() throws Exception {
        // Makes sure no dialog exists yet, so the dialog read below comes from the start with the
        // newer version.
        assertNull(ShadowDialog.getLatestDialog());
        // 1.0.10 must count as newer than the app's 1.0.7 even though it sorts lower as plain
        // text, so versions are expected to be compared by number. The finally block restores the
        // shared static so later tests see the default.
        Device.storeVersion = "1.0.10";
        try {
            dashboard = Device.startDashboard();
        } finally {
            Device.storeVersion = "1.0.7";
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.okbutton).performClick();
        // The OK button opens this package's store details page and is expected to dismiss the
        // dialog.
        assertTrue(next().endsWith("/details?id=jn.app.multiapkmanager"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void entriesOpenTheirScreensOncePermissionIsGranted() {
        // Without the storage permission, the tap only starts the system permission request.
        dashboard.findViewById(R.id.dash_sdcard).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(dashboard).getNextStartedActivity().getAction());
        // A denial shows the allow-permission snackbar and starts nothing; a grant under the same
        // code then opens the screen that was tapped.
        dashboard.onRequestPermissionsResult(888, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(dashboard.getString(R.string.allowpermission), Device.snackbar(dashboard));
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        dashboard.onRequestPermissionsResult(888, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SdCardActivity.class.getName(), next());
        // Once the permissions are granted, each entry opens its screen directly. Entries and
        // screens pair by index, so both arrays must keep the same length and order; note that
        // dash_setting opens SystemAppActivity and dash_play_store opens ApplicationInfoActivity.
        shadowOf(dashboard.getApplication()).grantPermissions(STORAGE);
        int[] entries = {R.id.dash_install, R.id.dash_uninstall, R.id.dash_backup, R.id.dash_setting, R.id.dash_sdcard,
                R.id.dash_play_store, R.id.dash_junk};
        Class<?>[] screens = {InstallActivity.class, UninstallActivity.class, BackUpActivity.class, SystemAppActivity.class,
                SdCardActivity.class, ApplicationInfoActivity.class, DeleteActivity.class};
        for (int i = 0; i < entries.length; i++) {
            dashboard.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next());
        }
    }

    @Test
    public void upgradeOpensPremiumOnlyWhenConnected() {
        // Robolectric reports an active network by default, so the first tap opens premium.
        // Clearing the network makes the next tap start nothing and show the no-internet dialog.
        dashboard.findViewById(R.id.upgrade_btn).performClick();
        assertEquals(GoPremiumActivity.class.getName(), next());
        shadowOf(dashboard.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        dashboard.findViewById(R.id.upgrade_btn).performClick();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(dashboard.getString(R.string.no_internet), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.messagetext));
    }

    @Test
    public void menuSharesRatesAndOpensScreens() {
        // Granted up front, so the menu's move and delete entries open their screens without a
        // permission request.
        shadowOf(dashboard.getApplication()).grantPermissions(STORAGE);
        dashboard.findViewById(R.id.show_dash).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.share_image).performClick();
        // Share goes through startActivityForResult with a chooser that wraps a text intent ending
        // in this package's id.
        Intent share = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith("=jn.app.multiapkmanager"));
        menu.findViewById(R.id.rate_image).performClick();
        // Rate opens the store details link for this package, and play_store_image opens the
        // developer page.
        assertEquals("https://play.google.com/store/apps/details?id=jn.app.multiapkmanager", next());
        menu.findViewById(R.id.play_store_image).performClick();
        assertTrue(next().startsWith("https://play.google.com/store/apps/developer?id="));
        // Pairs by index like the entries above; bottom_setting_image opens the change log.
        int[] entries = {R.id.bottom_setting_image, R.id.setting_layout, R.id.move_app_layout, R.id.delete_app_layout};
        Class<?>[] screens = {ChaneLogActivity.class, SettingActivity.class, SdCardActivity.class, DeleteActivity.class};
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next());
        }
        // home_icon is expected to dismiss the menu.
        menu.findViewById(R.id.home_icon).performClick();
        assertFalse(menu.isShowing());
    }

    @Test
    public void changeLogAndSettingsShowTheVersionAndTheirRows() {
        dashboard.findViewById(R.id.more_info).performClick();
        // Built from the intent the dashboard started, so it runs as launched. The version it
        // shows equals Device's default storeVersion, which is why the default start shows no
        // update dialog.
        ChaneLogActivity changeLog = Robolectric.buildActivity(ChaneLogActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertEquals("Version 1.0.7", text(changeLog.getWindow().getDecorView(), R.id.versioncode));
        changeLog.findViewById(R.id.back_image).performClick();
        assertTrue(changeLog.isFinishing());
        // Built directly without an intent, since settings does not need one to set up.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.premium_layout).performClick();
        assertEquals(GoPremiumActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.changelog_layout).performClick();
        assertEquals(ChaneLogActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
