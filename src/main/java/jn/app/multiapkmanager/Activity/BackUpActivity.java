/*
 * Copies the APK file of each selected installed user app into a backup folder on external storage
 * and reports the result in a snackbar. It uses InstallActivity's list, selection and action flow,
 * and changes only the labels, the list and the action.
 */
package jn.app.multiapkmanager.Activity;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jn.app.multiapkmanager.Constant.Library;
import jn.app.multiapkmanager.Model.RestoreModel;
import jn.app.multiapkmanager.R;

public class BackUpActivity extends InstallActivity {

    @Override
    protected int getTitleId() {
        return R.string.backup_apps;
    }

    @Override
    protected int getActionId() {
        return R.string.backup;
    }

    @Override
    protected ArrayList<RestoreModel> getList() {
        return Library.getInstalledApps(this, false, false);
    }

    @Override
    protected void onAction(List<RestoreModel> list) {
        File folder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.backup_folder));
        // Nothing breaks if the folder already exists; if it cannot be made, the first copy throws
        // and the failure snackbar shows.
        folder.mkdirs();
        try {
            // The first failing copy ends the loop, so files already copied stay and the rest are
            // skipped.
            for (int i = 0; i < list.size(); i++) {
                RestoreModel app = list.get(i);
                // The target name is label, underscore, version name and .apk, e.g. Maps_1.2.apk;
                // backing up the same version again overwrites the earlier file.
                Library.copyFile(new File(app.getPath()), new File(folder, app.getName() + "_" + app.getVersionname() + ".apk"));
            }
            Showsnackbar(getResources().getString(R.string.backup_success) + " " + folder.getPath());
        } catch (IOException e) {
            Showsnackbar(getResources().getString(R.string.backup_failed));
        }
        // Runs after success and failure alike.
        DashboardActivity.updatedata();
    }
}
