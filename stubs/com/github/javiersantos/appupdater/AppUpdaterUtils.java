// Stand-in for the AppUpdater library (com.github.javiersantos:AppUpdater), written for this app.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the store details page of this package off the main thread, compares the version found
 * there with the installed versionName and reports the result to the listener on the main thread.
 * The page address is System.getProperty("appupdater.play.url", default) + package name.
 */
public class AppUpdaterUtils {
    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([^<]*)");
    private static final int TIMEOUT_MS = 5000;

    private final Context context;
    private UpdateFrom updateFrom = UpdateFrom.GOOGLE_PLAY;
    private UpdateListener listener;

    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }

    public AppUpdaterUtils(Context context) {
        this.context = context;
    }

    public AppUpdaterUtils setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    /** Starts the check; the listener (if any) is called later on the main thread. */
    public void start() {
        final String packageName = context.getPackageName();
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            installed = null;
        }
        final String current = installed == null ? "0" : installed;
        final String pageAddress =
                System.getProperty("appupdater.play.url", "https://play.google.com/store/apps/details?id=")
                        + packageName;
        new AsyncTask<Void, Void, Void>() {
            private Update update;
            private boolean newer;
            private AppUpdaterError error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    URL pageUrl = new URL(pageAddress);
                    HttpURLConnection connection = (HttpURLConnection) pageUrl.openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    String page;
                    try {
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                            error = AppUpdaterError.PLAY_404;
                            return null;
                        }
                        page = readAll(connection.getInputStream());
                    } finally {
                        connection.disconnect();
                    }
                    Matcher matcher = VERSION.matcher(page);
                    String latest = matcher.find() ? matcher.group(1).trim() : "";
                    if (latest.isEmpty()) {
                        error = AppUpdaterError.PLAY_404;
                        return null;
                    }
                    update = new Update(latest, pageUrl);
                    newer = compareVersions(latest, current) > 0;
                } catch (IOException e) {
                    error = AppUpdaterError.NETWORK_NOT_AVAILABLE;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (listener == null) {
                    return;
                }
                if (update != null) {
                    listener.onSuccess(update, newer);
                } else {
                    listener.onFailed(error);
                }
            }
        }.execute();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** Compares dotted versions part by part; missing or non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] left = a.trim().split("\\.");
        String[] right = b.trim().split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long x = i < left.length ? part(left[i]) : 0;
            long y = i < right.length ? part(right[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long part(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
