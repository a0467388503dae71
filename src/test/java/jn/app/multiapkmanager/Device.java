/*
 * Helpers that set up the device around the app and drive its screens. startDashboard lazily
 * starts one loopback HTTP server for the whole JVM, points the app at it through a system
 * property, runs AsyncTasks inline and fixes storage figures before it launches the dashboard.
 * open, rows and tap then move from the dashboard into list screens and pick rows by name, and
 * await covers work done off the main thread.
 */
package jn.app.multiapkmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jn.app.multiapkmanager.Activity.DashboardActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device around the app holds in runs and tests: storage figures, APK files made by aapt,
 * and the store's details page served on this machine, whose version is storeVersion.
 */
public class Device {
    /**
     * Read by the server handler on each request, so a test can change it before starting a
     * dashboard. It is static, so a test that changes it must restore "1.0.7", as DashboardTest
     * does in a finally block, or later tests will see the new value.
     */
    public static String storeVersion = "1.0.7";
    /**
     * Null until the first startDashboard; after that it is kept for the rest of the JVM and never
     * stopped.
     */
    private static HttpServer server;

    public static DashboardActivity startDashboard() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, which is read back when the property is
            // built.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // Every path gets the same page, built from storeVersion at request time rather
                // than when the server starts.
                byte[] page = ("<div itemprop=\"softwareVersion\"> " + storeVersion + " </div>").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            });
            server.start();
        }
        // The app's update check reads this property, so it reaches the local server instead of
        // the real store page.
        System.setProperty("appupdater.play.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/details?id=");
        // Runs AsyncTask work on the calling thread, so background loads finish during setup and
        // the idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The data directory reports 1024*1024 blocks with none free and 512*1024 available; the
        // dashboard shows these as 4 GB total and 2 used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1024 * 1024, 0, 512 * 1024);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Flushes posted main-thread work so the returned screen already shows its loaded values.
        idle();
        return dashboard;
    }

    /** Grants storage permission, taps the dashboard entry and starts the screen it opens. */
    public static <T extends Activity> ActivityController<T> open(Activity from, int entry, Class<T> screen) {
        // Granting first makes the click start the screen instead of a permission request. The
        // assert fails fast on a wrong target, and building from the same intent keeps its extras.
        shadowOf(from.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        from.findViewById(entry).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /** The names in a list screen's rows, after a layout pass. */
    public static List<String> rows(Activity activity) {
        // A RecyclerView creates row children only after measure and layout. An exact 480x4000
        // size is tall enough for every row in these tests; rows that don't fit would be missing
        // from the result.
        RecyclerView list = activity.findViewById(R.id.installlist);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row must contain an R.id.app_name TextView; names come back in child order.
            names.add(text(list.getChildAt(i), R.id.app_name));
        }
        return names;
    }

    public static void tap(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.installlist);
        // Matches the exact name. For an unknown name indexOf gives -1, getChildAt returns null
        // and the click throws NullPointerException.
        list.getChildAt(rows(activity).indexOf(name)).performClick();
    }

    public static File apk(File dir, String label, String packageName, String version) throws Exception {
        // Each call gets its own temporary directory for the manifest, so calls never share one.
        File manifest = new File(Files.createTempDirectory("apk").toFile(), "AndroidManifest.xml");
        try (FileWriter out = new FileWriter(manifest)) {
            // versionCode is always 1, and the label also becomes the file name, so a second APK
            // with the same label in the same dir replaces the first (aapt -f).
            out.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + packageName
                    + "\" android:versionCode=\"1\" android:versionName=\"" + version + "\"><application android:label=\""
                    + label + "\"/></manifest>");
        }
        dir.mkdirs();
        File apk = new File(dir, label + ".apk");
        // Needs aapt on the PATH and framework-res at this fixed path; inheritIO sends aapt's
        // output to the test console, and a non-zero exit fails the call.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        return apk;
    }

    public static void idle() {
        // Runs only the tasks already due on the main looper and does not wait for other threads;
        // await covers that case.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work done on other threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls at most 500 times with 10 ms sleeps, about 5 seconds. If the condition never holds
        // it returns quietly, and the caller's next check is what fails.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    public static String text(View root, int id) {
        // Throws NullPointerException when the id is absent and ClassCastException when the view
        // is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String snackbar(Activity activity) {
        // Idles first so that a snackbar posted by the last click is attached before its text is
        // read.
        idle();
        return text(activity.getWindow().getDecorView(), R.id.snackbar_text);
    }
}
