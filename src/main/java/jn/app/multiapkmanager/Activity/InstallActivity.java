/*
 * Drives a select-and-act list screen: onCreate may trigger an interstitial, binds the views,
 * loads the list off the main thread, then wires the buttons. MyAsync calls getList in the
 * background and then, on the main thread, builds an InstallAdapter that reports each row tap back
 * through OnCheckClick. The action button hands the adapter's checked items to onAction, and the
 * select-all box drives the adapter directly. app_list and adapter stay null until a non-empty
 * list has loaded, so both listeners do nothing before then.
 */
package jn.app.multiapkmanager.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import jn.app.multiapkmanager.Adapter.InstallAdapter;
import jn.app.multiapkmanager.Application.MultiApkManagerApplication;
import jn.app.multiapkmanager.Constant.CheckinternetConnection;
import jn.app.multiapkmanager.Constant.Library;
import jn.app.multiapkmanager.Interface.OnCheckInterface;
import jn.app.multiapkmanager.Model.RestoreModel;
import jn.app.multiapkmanager.R;
import jn.app.multiapkmanager.Widget.MyTextView;

/**
 * Lists the APK files on external storage and installs the selected ones. The installed-app
 * screens extend it and change only getTitleId, getActionId, getList and onAction.
 */
public class InstallActivity extends AppCompatActivity implements OnCheckInterface {

    /**
     * Set in onPostExecute; the select-all listener reads its size only after checking that
     * adapter, set in the same step, is non-null.
     */
    ArrayList<RestoreModel> app_list;
    /**
     * Stays null until a non-empty list loads; both button listeners check it first.
     */
    InstallAdapter adapter;
    LinearLayout datalayout;
    RelativeLayout addlayout, nodatarelative, base_layout;
    /**
     * Created only when a connection is available in Initialize; the lifecycle methods skip it
     * otherwise.
     */
    AdView adView;
    ImageView back_image;
    RecyclerView recyclerView;
    ProgressBar progressbar;
    MyTextView action_btn, select_count, title;
    private CheckBox AllToggleCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the layout is set; it shows an interstitial only once three clicks have
        // been counted.
        MultiApkManagerApplication.logicmethod(this);
        setContentView(R.layout.activity_delete);
        Initialize();
        // GetData needs the views bound by Initialize. Its load is asynchronous, so Onclick
        // attaches the listeners before the list arrives.
        GetData();
        Onclick();
    }

    protected int getTitleId() {
        return R.string.install_apk;
    }

    protected int getActionId() {
        return R.string.install;
    }

    /**
     * Called from MyAsync.doInBackground on a worker thread, so overrides must not touch views.
     */
    protected ArrayList<RestoreModel> getList() {
        return Library.getAllInstalledApp(this);
    }

    protected void onAction(List<RestoreModel> list) {
        // Each file opens the package installer through ACTION_VIEW with the APK MIME type;
        // several selections start several installer screens in turn.
        for (int i = 0; i < list.size(); i++) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(list.get(i).getFile()), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    private void Initialize() {
        back_image = findViewById(R.id.back_image);
        title = findViewById(R.id.title);
        recyclerView = findViewById(R.id.installlist);
        addlayout = findViewById(R.id.addlayout);
        nodatarelative = findViewById(R.id.nodatarelative);
        AllToggleCheckBox = findViewById(R.id.checkbox);
        progressbar = findViewById(R.id.progressbar);
        datalayout = findViewById(R.id.datalayout);
        action_btn = findViewById(R.id.install_btn);
        select_count = findViewById(R.id.select_count);
        base_layout = findViewById(R.id.base_layout);
        // setText with a resource id shows the title that the subclass supplies.
        title.setText(getTitleId());
        // The banner is added only if the device is online when the screen is created; otherwise
        // the ad area stays hidden for the life of the screen.
        if (CheckinternetConnection.isConnectionAvailable(this)) {
            adView = MultiApkManagerApplication.getBanner_Addview(this);
            addlayout.addView(adView);
        } else {
            addlayout.setVisibility(View.GONE);
        }
    }

    private void Onclick() {
        back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AllToggleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (adapter != null) {
                    if (isChecked) {
                        adapter.SelectAll();
                    } else {
                        adapter.DeselectAll();
                    }
                    // The counter is updated here because SelectAll and DeselectAll redraw the
                    // rows without calling back through the interface.
                    OnCheckClick(adapter.getSelected(), app_list.size());
                }
            }
        });
        action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // With nothing selected a snackbar shows instead, so onAction always gets at
                    // least one item.
                    if (adapter.getSelected() != 0) {
                        onAction(adapter.getSelectedData());
                    } else {
                        Showsnackbar(getResources().getString(R.string.nothing_selected));
                    }
                }
            }
        });
    }

    protected void GetData() {
        // If the box was checked, unchecking it fires its listener, which deselects the current
        // adapter before the reload replaces it.
        AllToggleCheckBox.setChecked(false);
        new MyAsync().execute();
    }

    /**
     * Inner class that keeps a reference to the activity; onPreExecute and onPostExecute run on
     * the main thread and change its views, and doInBackground runs getList off it.
     */
    class MyAsync extends AsyncTask<Void, Void, ArrayList<RestoreModel>> {
        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<RestoreModel> doInBackground(Void... params) {
            return getList();
        }

        @Override
        protected void onPostExecute(ArrayList<RestoreModel> list) {
            app_list = list;
            // An empty result hides the list area and the action button and shows the empty view;
            // no adapter is made.
            if (list.size() != 0) {
                recyclerView.setVisibility(View.VISIBLE);
                // Sets the counter before the adapter exists, e.g. 0/12 selected and Install (0).
                OnCheckClick(0, list.size());
                recyclerView.setLayoutManager(new LinearLayoutManager(InstallActivity.this));
                adapter = new InstallAdapter(InstallActivity.this, list);
                // Registering the activity makes each row tap update the counter through
                // OnCheckClick.
                adapter.setinterface(InstallActivity.this);
                recyclerView.setAdapter(adapter);
            } else {
                datalayout.setVisibility(View.GONE);
                nodatarelative.setVisibility(View.VISIBLE);
                action_btn.setVisibility(View.GONE);
            }
            // The progress bar is hidden on both branches.
            progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnCheckClick(int selected_size, int total_size) {
        // The counter is selected/total plus a localized word, e.g. 2/12 selected; the button
        // label uses the subclass's action name, e.g. Uninstall (2).
        select_count.setText("" + selected_size + "/" + total_size + " " + getResources().getString(R.string.selected));
        action_btn.setText(getResources().getString(getActionId()) + " (" + selected_size + ")");
    }

    protected void Showsnackbar(String message) {
        // Anchored to base_layout; the lines below restyle the snackbar's own view with the app
        // gradient and white text, found through the snackbar_text id.
        Snackbar snackbar = Snackbar.make(base_layout, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_gradient));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    /**
     * onResume, onPause and onDestroy pass the lifecycle on to the banner whenever one was
     * created.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
