/*
 * Lists the installed user apps whose install location allows external storage, and opens each
 * selected app's details screen through ApplicationInfoActivity, with labels for moving.
 */
package jn.app.multiapkmanager.Activity;

import java.util.ArrayList;

import jn.app.multiapkmanager.Constant.Library;
import jn.app.multiapkmanager.Model.RestoreModel;
import jn.app.multiapkmanager.R;

public class SdCardActivity extends ApplicationInfoActivity {

    @Override
    protected int getTitleId() {
        return R.string.move_apps;
    }

    @Override
    protected int getActionId() {
        return R.string.move;
    }

    @Override
    protected ArrayList<RestoreModel> getList() {
        return Library.getInstalledApps(this, false, true);
    }
}
