/*
 * Static helpers for storage sizes, installed-package lists and file copying. Size strings scale a
 * byte count by powers of 1024 into B through TB. The package lists turn PackageManager entries
 * into RestoreModel rows for the list screens. copyFile streams one file into another for backups.
 */
package jn.app.multiapkmanager.Constant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import jn.app.multiapkmanager.Activity.DashboardActivity;
import jn.app.multiapkmanager.Model.RestoreModel;

public class Library {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static long getTotalInternalMemorySizeInLong() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The cast comes before the multiply, so the product is computed in long and large volumes
        // do not overflow int.
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    public static long getFreeInternalMemorySizeInLong() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Counts the blocks available to apps, which can be fewer than all the free blocks.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    public static String getTotalInternalMemorySize() {
        return getSize(getTotalInternalMemorySizeInLong());
    }

    public static String getFreeInternalMemorySize() {
        return getSize(getFreeInternalMemorySizeInLong());
    }

    /**
     * The unit that getSize scales the same byte count to.
     */
    public static String getMbSize(long size) {
        return UNITS[getUnit(size)];
    }

    private static String getSize(long size) {
        // E.g. 1536 bytes gives unit 1 and 1536 / 1024 = 1.5; the 0.## pattern keeps at most two
        // decimals, and 500 stays 500.
        return new DecimalFormat("0.##").format(size / Math.pow(1024, getUnit(size)));
    }

    private static int getUnit(long size) {
        int unit = 0;
        // Moves up one unit for each power of 1024 the size reaches, stopping at TB, so larger
        // sizes show as thousands of TB; e.g. 1048576 reaches unit 2, MB.
        while (unit < UNITS.length - 1 && size >= Math.pow(1024, unit + 1)) {
            unit++;
        }
        return unit;
    }

    private static boolean isSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static int getTotalInstallAppCount(Context context) {
        int count = 0;
        // Counts only apps that lack the system flag.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (!isSystemApp(info)) {
                count++;
            }
        }
        return count;
    }

    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            // Any package that is found gives true; only NameNotFoundException means it is absent.
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The APK files under external storage. DashboardActivity.context must be set.
     */
    public static ArrayList<RestoreModel> getAllInstalledApp(Context context) {
        ArrayList<RestoreModel> list = new ArrayList<>();
        // DashboardActivity.getfile fills list in place, starting from the external storage root.
        DashboardActivity.getfile(Environment.getExternalStorageDirectory(), list);
        return list;
    }

    /**
     * The installed system or user apps; movable keeps only those whose install location allows
     * external storage.
     */
    public static ArrayList<RestoreModel> getInstalledApps(Context context, boolean system, boolean movable) {
        PackageManager packageManager = context.getPackageManager();
        ArrayList<RestoreModel> list = new ArrayList<>();
        for (PackageInfo pk : packageManager.getInstalledPackages(0)) {
            ApplicationInfo info = pk.applicationInfo;
            // A package is skipped when its system flag differs from the request, or, with movable
            // set, when its install location is neither auto nor prefer-external; e.g.
            // system=false, movable=true keeps a user app declared preferExternal and drops one
            // declared internalOnly.
            if (isSystemApp(info) != system || (movable && pk.installLocation != PackageInfo.INSTALL_LOCATION_AUTO
                    && pk.installLocation != PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL)) {
                continue;
            }
            RestoreModel app = new RestoreModel();
            // Icons and labels for every package are loaded on the caller's thread; the list
            // screens reach this from their background task.
            app.setIcon(info.loadIcon(packageManager));
            app.setInstalled(true);
            // The file and the path both point at the base APK in sourceDir, which backups copy.
            app.setFile(new File(info.sourceDir));
            app.setPackagename(pk.packageName);
            app.setVersioncode(pk.versionCode);
            app.setVersionname(pk.versionName);
            app.setPath(info.sourceDir);
            app.setName(info.loadLabel(packageManager).toString());
            list.add(app);
        }
        return list;
    }

    public static void copyFile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The nested finally blocks close the output even if writing fails, and the input
                // even if the output could not be opened.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
