/*
 * Lists a set of files and lets the user check some of them and delete them from storage. Storage
 * permission is checked or requested first, and then MyAsync loads the list from
 * Library.getAllInstalledApp off the main thread. SetAdapter binds that list to an InstallAdapter.
 * The adapter reports check changes back through OnCheckClick, and the select-all box drives the
 * adapter directly. Both paths keep the "selected" counter and the delete button label in step.
 * After a confirmed delete, the list is reloaded from scratch and a snackbar reports whether every
 * file was removed.
 */
package jn.app.multiapkmanager.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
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
 * Implements OnCheckInterface so the adapter built in SetAdapter can push selection counts back to
 * this activity.
 */
public class DeleteActivity extends AppCompatActivity implements OnCheckInterface {

    /**
     * Replaced as a whole by each background load. The counter text and the adapter both read it,
     * so it must not be changed in place.
     */
    ArrayList<RestoreModel> delete_app_list;
    InstallAdapter adapter;
    LinearLayout datalayout;
    RelativeLayout addlayout, nodatarelative, base_layout;
    AdView adView;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the storage request made in
     * Checkpermission.
     */
    private final static int PERMISSIONS_REQUEST = 888;
    ImageView back_image;
    RecyclerView recyclerView;
    ProgressBar progressbar;
    MyTextView delete_btn, select_count;
    private CheckBox AllToggleCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MultiApkManagerApplication.logicmethod(this);
        setContentView(R.layout.activity_delete);
        // Initialize must run before Checkpermission, because GetData touches AllToggleCheckBox,
        // the progress bar and the list view, which are only found in Initialize.
        Initialize();
        Checkpermission();
        Onclick();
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

                // The adapter stays null until a load returns a non-empty list, so toggling the
                // box before that changes only the box itself.
                if (adapter != null) {

                    if (isChecked) {
                        adapter.SelectAll();
                    } else {
                        adapter.DeselectAll();
                    }

                    // With 3 of 10 rows checked, this shows "3/10" followed by the selected
                    // string, and the button reads the delete string followed by "(3)".
                    select_count.setText("" + adapter.getSelected() + "/" + delete_app_list.size() + " " + getResources().getString(R.string.selected));
                    delete_btn.setText(getResources().getString(R.string.delete) + "(" + adapter.getSelected() + ")");

                }
            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (adapter != null) {

                    // A zero selection never opens the dialog and shows a snackbar instead.
                    if (adapter.getSelected() != 0) {

                        // The selected items are gathered now and kept by the dialog's OK handler,
                        // so a later change to the checks does not alter what gets deleted.
                        ShowDeleteDialog(adapter.getSelectedData());
                    } else {
                        Showsnackbar(getResources().getString(R.string.nothing_selected));
                    }
                }
            }
        });

    }


    private void ShowDeleteDialog(final List<RestoreModel> selectedData) {

        final Dialog dialog = new Dialog(DeleteActivity.this, R.style.NewDialog);
        dialog.setContentView(R.layout.app_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView messagetext = dialog.findViewById(R.id.messagetext);
        TextView canceltext = dialog.findViewById(R.id.canceltext);
        TextView oktext = dialog.findViewById(R.id.oktext);

        // The count in the message is read when the dialog is built, so it matches the list handed
        // to DeleteFile.
        messagetext.setText(getResources().getString(R.string.delete_confirm) + " " + adapter.getSelected() + " " + getResources().getString(R.string.selected_packages));

        canceltext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        oktext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                DeleteFile(selectedData);
                // Runs after the delete. If the box was checked, this fires the toggle listener,
                // which calls DeselectAll and rewrites the labels. If it was already unchecked,
                // nothing fires.
                AllToggleCheckBox.setChecked(false);
            }
        });

        dialog.show();
    }


    private void DeleteFile(List<RestoreModel> list) {

        // The &= does not short-circuit, so every file is still tried after a failure. For
        // example, with three files where the second fails, all three delete calls run and deleted
        // ends false.
        boolean deleted = true;
        for (int i = 0; i < list.size(); i++) {
            deleted &= list.get(i).getFile().delete();
        }

        // Refresh Local List
        GetData();
        // GetData only starts an asynchronous reload, so the snackbar below appears before the
        // refreshed list is shown.
        DashboardActivity.updatedata();
        Showsnackbar(getResources().getString(deleted ? R.string.delete_success : R.string.delete_failed));

    }

    private void Checkpermission() {
        // Below API 23, storage permissions are granted at install time, so the list loads at
        // once.
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                GetData();
            } else { //ask for permission
                // The answer arrives in onRequestPermissionsResult. Nothing loads until the user
                // responds there.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
            }
        } else {
            GetData();
        }
    }


    private void GetData() {
        // Unchecking first fires the toggle listener only if the box was checked, which clears the
        // selection on the old adapter before it is replaced.
        AllToggleCheckBox.setChecked(false);
        new MyAsync().execute();
    }


    /**
     * An inner class, so it writes delete_app_list and the views of the activity that created it.
     * The UI updates sit in onPreExecute and onPostExecute because those run on the main thread.
     */
    class MyAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread. The field is only read later in onPostExecute, after
            // this assignment has finished.
            delete_app_list = Library.getAllInstalledApp(DeleteActivity.this);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A null result and an empty list both end in the no-data layout, with the delete
            // button hidden.
            if (delete_app_list != null) {
                if (delete_app_list.size() != 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    delete_btn.setText(getResources().getString(R.string.delete));
                    // The counter starts at 0 of the new list size, because a new adapter is built
                    // for the fresh list.
                    select_count.setText("0" + "/" + delete_app_list.size() + " " + getResources().getString(R.string.selected));
                    SetAdapter();
                } else {
                    datalayout.setVisibility(View.GONE);
                    nodatarelative.setVisibility(View.VISIBLE);
                    delete_btn.setVisibility(View.GONE);
                }
            } else {
                datalayout.setVisibility(View.GONE);
                nodatarelative.setVisibility(View.VISIBLE);
                delete_btn.setVisibility(View.GONE);
            }

            // Hidden in every branch, so the spinner never stays up after a load.
            progressbar.setVisibility(View.GONE);

        }
    }


    /**
     * Called by the adapter on each check change with the current selected count and the list
     * size.
     */
    @Override
    public void OnCheckClick(int selected_size, int total_size) {

        select_count.setText("" + selected_size + "/" + total_size + " " + getResources().getString(R.string.selected));
        delete_btn.setText(getResources().getString(R.string.delete) + "(" + selected_size + ")");

    }


    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST: {

                // Only the first result is checked. Given the order of the request, that is
                // READ_EXTERNAL_STORAGE.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    // A SecurityException from the load is only printed, and the list stays empty.
                    try {
                        GetData();


                    } catch (SecurityException e) {
                        System.out.println("SecurityException:\n" + e.toString());
                    }
                } else {
                    Showsnackbar(getResources().getString(R.string.allowpermission));
                }
                break;
            }

            default:
                break;
        }

    }

    private void Showsnackbar(String message) {

        // Anchored to base_layout, with the gradient background and white text applied before
        // showing.
        Snackbar snackbar = Snackbar.make(base_layout, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_gradient));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();

    }


    private void Initialize() {

        back_image = findViewById(R.id.back_image);
        recyclerView = findViewById(R.id.installlist);
        addlayout = findViewById(R.id.addlayout);
        nodatarelative = findViewById(R.id.nodatarelative);
        AllToggleCheckBox = findViewById(R.id.checkbox);
        progressbar = findViewById(R.id.progressbar);
        datalayout = findViewById(R.id.datalayout);
        delete_btn = findViewById(R.id.install_btn);
        select_count = findViewById(R.id.select_count);
        base_layout = findViewById(R.id.base_layout);
        // The banner is only added when a connection is available. Otherwise adView stays null,
        // which is why the lifecycle methods check it.
        if (CheckinternetConnection.isConnectionAvailable(this)) {

            adView = MultiApkManagerApplication.getBanner_Addview(this);
            addlayout.addView(adView);
        } else {
            addlayout.setVisibility(View.GONE);
        }
    }


    private void SetAdapter() {
        // Create Adapter
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // A new adapter is made on every reload, so the adapter field always matches the list from
        // the most recent load.
        adapter = new InstallAdapter(this, delete_app_list);
        adapter.setinterface(this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // adView is null when no banner was added offline.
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
        // The banner is destroyed before super.onDestroy so it is released while the activity is
        // still alive.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }





}
