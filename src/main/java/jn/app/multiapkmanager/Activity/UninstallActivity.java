/*
 * Lists installed user apps, asks the system uninstaller to remove each selected one, and reloads
 * the list when the user comes back to this screen.
 */
package jn.app.multiapkmanager.Activity;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jn.app.multiapkmanager.Constant.Library;
import jn.app.multiapkmanager.Model.RestoreModel;
import jn.app.multiapkmanager.R;

public class UninstallActivity extends InstallActivity {

    @Override
    protected int getTitleId() {
        return R.string.uninstall_apps;
    }

    @Override
    protected int getActionId() {
        return R.string.uninstall;
    }

    @Override
    protected ArrayList<RestoreModel> getList() {
        return Library.getInstalledApps(this, false, false);
    }

    @Override
    protected void onAction(List<RestoreModel> list) {
        for (int i = 0; i < list.size(); i++) {
            // Starts one ACTION_DELETE screen for each selected package, and the system asks for
            // confirmation on each.
            startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + list.get(i).getPackagename())));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the system uninstaller: show what is still installed.
        GetData();
        // onRestart also runs on a return from any other stopped state, e.g. after the app was in
        // the background, so the reload happens then too.
        DashboardActivity.updatedata();
    }
}
