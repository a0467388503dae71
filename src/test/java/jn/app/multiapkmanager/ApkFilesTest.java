/*
 * Robolectric tests for the two APK-file screens reached from the dashboard, install and delete.
 * Each test writes real APK files with Device.apk under emulated external storage and opens the
 * screen through its dashboard entry. It then selects rows and checks either the intent handed to
 * the system or that the files are gone.
 */
package jn.app.multiapkmanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import jn.app.multiapkmanager.Activity.DashboardActivity;
import jn.app.multiapkmanager.Activity.DeleteActivity;
import jn.app.multiapkmanager.Activity.InstallActivity;

import static jn.app.multiapkmanager.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApkFilesTest {
    /**
     * The install test puts Two.apk in a nested "more" folder and still expects to find it as a
     * row, so the scan is expected to go below this folder.
     */
    private final File download = new File(Environment.getExternalStorageDirectory(), "Download");

    @Test
    public void installHandsTheSelectedFileToTheInstaller() throws Exception {
        Device.apk(download, "One", "com.example.one", "1.0");
        File two = Device.apk(new File(download, "more"), "Two", "com.example.two", "2.0");
        InstallActivity install = Device.open(Device.startDashboard(), R.id.dash_install, InstallActivity.class).get();
        // Selecting one row is expected to put the count into the button label, here (1).
        Device.tap(install, "Two.apk");
        assertEquals("Install (1)", text(install.getWindow().getDecorView(), R.id.install_btn));
        install.findViewById(R.id.install_btn).performClick();
        Intent installer = shadowOf(install).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(two), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // No second intent was started, so one selection launches exactly one installer.
        assertNull(shadowOf(install).getNextStartedActivity());
    }

    @Test
    public void deleteRemovesTheSelectedFilesAfterConfirming() throws Exception {
        File one = Device.apk(download, "One", "com.example.one", "1.0");
        File two = Device.apk(download, "Two", "com.example.two", "2.0");
        DashboardActivity dashboard = Device.startDashboard();
        assertEquals("2", text(dashboard.getWindow().getDecorView(), R.id.apk_count));
        DeleteActivity delete = Device.open(dashboard, R.id.dash_junk, DeleteActivity.class).get();
        // Pressing the button with nothing ticked must not delete anything; it shows the
        // nothing-selected snackbar instead.
        delete.findViewById(R.id.install_btn).performClick();
        assertEquals(delete.getString(R.string.nothing_selected), Device.snackbar(delete));
        ((CheckBox) delete.findViewById(R.id.checkbox)).setChecked(true);
        delete.findViewById(R.id.install_btn).performClick();
        // Deletion waits for the ok button in the confirm dialog, and the idle that follows lets
        // the posted work finish before the files are checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.oktext).performClick();
        Device.idle();
        assertFalse(one.exists() || two.exists());
        assertEquals(View.VISIBLE, delete.findViewById(R.id.nodatarelative).getVisibility());
        // The dashboard, still behind this screen, is expected to show its APK count as 0 as well.
        assertEquals("0", text(dashboard.getWindow().getDecorView(), R.id.apk_count));
    }
}
