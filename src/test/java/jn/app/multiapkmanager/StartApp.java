/*
 * A manual entry point run as a test. It writes one APK into the Download folder, starts the
 * dashboard through Device and prints the text of every shown TextView in depth-first order. It
 * asserts nothing.
 */
package jn.app.multiapkmanager;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app's launcher screen under Robolectric with one APK file on storage and prints what
 * the dashboard shows: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.apk(new File(Environment.getExternalStorageDirectory(), "Download"), "Example", "com.example.app", "2.0");
        print(Device.startDashboard().getWindow().getDecorView());
    }

    private static void print(View view) {
        // A shown TextView is printed and not searched further. isShown also checks ancestors, so
        // text under a hidden parent prints nothing.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
