/*
 * Lists installed system apps and opens each selected app's details screen. It keeps
 * ApplicationInfoActivity's action label and changes only the title and the list.
 */
package jn.app.multiapkmanager.Activity;

import java.util.ArrayList;

import jn.app.multiapkmanager.Constant.Library;
import jn.app.multiapkmanager.Model.RestoreModel;
import jn.app.multiapkmanager.R;

public class SystemAppActivity extends ApplicationInfoActivity {

    @Override
    protected int getTitleId() {
        return R.string.system_apps;
    }

    @Override
    protected ArrayList<RestoreModel> getList() {
        return Library.getInstalledApps(this, true, false);
    }
}
