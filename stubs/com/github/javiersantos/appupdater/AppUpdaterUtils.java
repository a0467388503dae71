// Stand-in for the AppUpdater library (com.github.javiersantos:AppUpdater), written for this app.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.os.AsyncTask;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the store details page of this package off the main thread, compares the version found
 * there with the installed versionName and reports to the listener on the main thread. The page
 * address is the setting "appupdater.play.url" (a system property) followed by the package name.
 */
public class AppUpdaterUtils {
    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([^<]*)");

    private final Context context;
    private UpdateListener listener;

    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }

    public AppUpdaterUtils(Context context) {
        this.context = context;
    }

    public AppUpdaterUtils setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    URL page = new URL(System.getProperty("appupdater.play.url",
                            "https://play.google.com/store/apps/details?id=") + context.getPackageName());
                    HttpURLConnection connection = (HttpURLConnection) page.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    InputStream in = connection.getInputStream();
                    Matcher matcher = VERSION.matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    in.close();
                    if (!matcher.find()) {
                        return AppUpdaterError.PLAY_404;
                    }
                    String latest = matcher.group(1).trim();
                    return new Object[]{new Update(page), compareVersions(latest, installed) > 0};
                } catch (FileNotFoundException e) {
                    return AppUpdaterError.PLAY_404;
                } catch (IOException e) {
                    return AppUpdaterError.NETWORK_NOT_AVAILABLE;
                } catch (Exception e) {
                    return AppUpdaterError.PLAY_404;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (listener == null) {
                    return;
                }
                if (result instanceof AppUpdaterError) {
                    listener.onFailed((AppUpdaterError) result);
                } else {
                    listener.onSuccess((Update) ((Object[]) result)[0], (Boolean) ((Object[]) result)[1]);
                }
            }
        }.execute();
    }

    /**
     * Compares dotted versions part by part; missing or non-numeric parts count as 0.
     */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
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
