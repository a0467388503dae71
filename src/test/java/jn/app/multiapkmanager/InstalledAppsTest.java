/*
 * Robolectric tests for the screens that list installed packages: uninstall, backup, system apps,
 * move to SD card and app info. Setup installs three packages, each backed by a real APK from
 * Device.apk, before the dashboard starts: two user apps with different install locations and one
 * system app. act opens a screen from its dashboard entry, compares the listed names, taps one row
 * and presses the action; each test then checks what the screen handed on.
 */
package jn.app.multiapkmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import jn.app.multiapkmanager.Activity.ApplicationInfoActivity;
import jn.app.multiapkmanager.Activity.BackUpActivity;
import jn.app.multiapkmanager.Activity.DashboardActivity;
import jn.app.multiapkmanager.Activity.SdCardActivity;
import jn.app.multiapkmanager.Activity.SystemAppActivity;
import jn.app.multiapkmanager.Activity.UninstallActivity;

import static jn.app.multiapkmanager.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppsTest {
    /**
     * The app's own label. The app under test is itself installed, so it shows up among the user
     * apps.
     */
    private static final String SELF = "Multi APK Manager";
    private DashboardActivity dashboard;
    private View screen;

    @Before
    public void start() throws Exception {
        File dir = Files.createTempDirectory("apps").toFile();
        // Notes is internal-only, Game prefers external and Phone is a system app with auto
        // location. So the move screen is expected to list only Game, and the system screen only
        // Phone.
        install(dir, "Notes", 0, PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY);
        install(dir, "Game", 0, PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL);
        install(dir, "Phone", ApplicationInfo.FLAG_SYSTEM, PackageInfo.INSTALL_LOCATION_AUTO);
        // The packages are installed before the dashboard starts so that its first load counts
        // them.
        dashboard = Device.startDashboard();
        screen = dashboard.getWindow().getDecorView();
    }

    private void install(File dir, String label, int flags, int installLocation) throws Exception {
        PackageInfo app = new PackageInfo();
        // The package name is derived from the lower-cased label, so "Notes" becomes
        // com.example.notes; the package URIs checked below depend on this.
        app.packageName = "com.example." + label.toLowerCase();
        app.versionName = "3.1";
        app.installLocation = installLocation;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        app.applicationInfo.flags = flags;
        // Points at a real APK file, so screens that read or copy the source file, such as backup,
        // find it.
        app.applicationInfo.sourceDir = Device.apk(dir, label, app.packageName, "3.1").getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** Opens the screen, checks its list, selects one app and presses the action. */
    private <T extends Activity> ActivityController<T> act(int entry, Class<T> screen, List<String> listed, String app) {
        ActivityController<T> controller = Device.open(dashboard, entry, screen);
        // Compared as sets, so the order of rows is not checked.
        assertEquals(new HashSet<>(listed), new HashSet<>(Device.rows(controller.get())));
        Device.tap(controller.get(), app);
        controller.get().findViewById(R.id.install_btn).performClick();
        return controller;
    }

    private void assertDetails(Activity activity, String app) {
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The caller passes app already lower-cased so that it matches the package name.
        assertEquals("package:com.example." + app, details.getDataString());
    }

    @Test
    public void uninstallHandsThePackageToTheSystemAndRefreshes() {
        ActivityController<UninstallActivity> uninstall = act(R.id.dash_uninstall, UninstallActivity.class,
                Arrays.asList(SELF, "Notes", "Game"), "Notes");
        // The screen hands ACTION_DELETE with a package URI to the system; the test then deletes
        // the package from the package manager itself.
        Intent delete = shadowOf(uninstall.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.notes", delete.getDataString());
        shadowOf(dashboard.getPackageManager()).deletePackage("com.example.notes");
        // Going through stop, restart and resume makes the screen reload its list. The dashboard's
        // install count is then expected to be 2, the app itself and Game.
        uninstall.pause().stop().restart().start().resume();
        Device.idle();
        assertEquals(new HashSet<>(Arrays.asList(SELF, "Game")), new HashSet<>(Device.rows(uninstall.get())));
        assertEquals("2", text(screen, R.id.install_count));
    }

    @Test
    public void backupCopiesTheApkToTheBackupFolder() {
        // The backup file is named label_version.apk, here Game_3.1.apk, in the backup folder. The
        // snackbar ends with that folder's path, and the dashboard's APK count then includes this
        // one copy.
        BackUpActivity backup = act(R.id.dash_backup, BackUpActivity.class, Arrays.asList(SELF, "Notes", "Game"), "Game").get();
        File folder = new File(Environment.getExternalStorageDirectory(), "MultiApkManager Backup");
        assertTrue(new File(folder, "Game_3.1.apk").isFile());
        assertTrue(Device.snackbar(backup).endsWith(folder.getPath()));
        assertEquals("1", text(screen, R.id.apk_count));
    }

    @Test
    public void systemAppsListsOnlySystemApps() {
        assertDetails(act(R.id.dash_setting, SystemAppActivity.class, Arrays.asList("Phone"), "Phone").get(), "phone");
    }

    @Test
    public void moveListsAppsThatMayGoToExternalStorage() {
        assertDetails(act(R.id.dash_sdcard, SdCardActivity.class, Arrays.asList("Game"), "Game").get(), "game");
    }

    @Test
    public void appInfoListsUserApps() {
        assertDetails(act(R.id.dash_play_store, ApplicationInfoActivity.class, Arrays.asList(SELF, "Notes", "Game"), "Notes").get(), "notes");
    }
}
