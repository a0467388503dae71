/*
 * Reuses InstallActivity's list, selection and action flow for installed user apps, and sends each
 * selected app to the system app-details screen. SdCardActivity and SystemAppActivity extend it
 * and change only the list and labels.
 */
package jn.app.multiapkmanager.Activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import jn.app.multiapkmanager.Constant.Library;
import jn.app.multiapkmanager.Model.RestoreModel;
import jn.app.multiapkmanager.R;

public class ApplicationInfoActivity extends InstallActivity {

    @Override
    protected int getTitleId() {
        return R.string.app_info;
    }

    @Override
    protected int getActionId() {
        return R.string.details;
    }

    @Override
    protected ArrayList<RestoreModel> getList() {
        // The flags false, false give user apps only, with no install-location filter.
        return Library.getInstalledApps(this, false, false);
    }

    @Override
    protected void onAction(List<RestoreModel> list) {
        // The system details screen shows the app, and moves it where its install location allows.
        for (int i = 0; i < list.size(); i++) {
            // Each selected app opens its own details screen, so three selections start three
            // screens with the last on top.
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + list.get(i).getPackagename())));
        }
    }
}
