package jn.app.multiapkmanager.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

import java.io.File;
import java.util.ArrayList;

import jn.app.multiapkmanager.Application.MultiApkManagerApplication;
import jn.app.multiapkmanager.Constant.CheckinternetConnection;
import jn.app.multiapkmanager.Constant.Library;
import jn.app.multiapkmanager.Constant.PurchaseUtils.IabHelper;
import jn.app.multiapkmanager.Constant.PurchaseUtils.IabResult;
import jn.app.multiapkmanager.Constant.PurchaseUtils.Inventory;
import jn.app.multiapkmanager.Model.RestoreModel;
import jn.app.multiapkmanager.R;
import jn.app.multiapkmanager.Widget.MyTextView;

public class DashboardActivity extends AppCompatActivity {
    /**
     * This request code is matched in onRequestPermissionsResult. Results carrying any other code
     * are ignored there.
     */
    private static final int PERMISSIONS_REQUEST = 888;
    ImageView show_dash;
    RelativeLayout mainlayout;
    MyTextView dash_junk, dash_play_store, dash_backup, dash_uninstall, dash_setting, dash_sdcard, dash_install;
    static MyTextView apk_count;
    static MyTextView total_storage_count;
    static MyTextView install_count;
    static MyTextView use_count_text;
    MyTextView versioncode;
    static MyTextView used_mb_font;
    static MyTextView total_mb_font;
    ImageView more_info;
    static MyTextView upgrade_btn;
    private Inventory inventory;
    /**
     * The count is static, so it outlives this activity instance. A new dashboard shows the last
     * completed count until its own scan finishes.
     */
    static int total_internal_storage_apk = 0;
    public static Context context;
    AppUpdaterUtils appUpdaterUtils;
    /**
     * This is the screen code read by NextScreen: 0 install, 1 uninstall, 2 backup, 3 system apps,
     * 4 SD card, 5 application info, 6 delete.
     */
    int on_click = 0;
    public IabHelper.QueryInventoryFinishedListener mGotInventoryListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // The scan task started next reads this static context from its background thread, so it
        // must be set before execute().
        context = this;
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The scan runs asynchronously. Initialize() below shows the previous static count (0 on
        // first launch), and onPostExecute overwrites it once the scan ends.
        new AppListLoaderTask(root).execute();
        // The Play update check runs only when a connection is available. The dialog appears only
        // when the listener reports an update.
        if (CheckinternetConnection.isConnectionAvailable(this)) {
            appUpdaterUtils = new AppUpdaterUtils(this).
                    setUpdateFrom(UpdateFrom.GOOGLE_PLAY).withListener(new AppUpdaterUtils.UpdateListener() {
                @Override
                public void onSuccess(Update update, Boolean isUpdateAvailable) {
                    Log.d("Is update available?", Boolean.toString(isUpdateAvailable));

                    if (isUpdateAvailable) {
                        ShowUpdateDialog(update);

                    }
                }

                @Override
                public void onFailed(AppUpdaterError error) {
                    Log.d("AppUpdater Error", "Something went wrong");
                }
            });

            appUpdaterUtils.start();
        }
        // Initialize() must run before Onclick(), because the listeners attach to the views it
        // binds.
        Initialize();
        CheckForRestore();
        Onclick();
    }


    /**
     * This task counts package archives under the external storage root. Files directly in the
     * root are handled here, and each subdirectory is handed to getfile.
     */
    private static class AppListLoaderTask extends AsyncTask<String, String, String> {
        private ArrayList<RestoreModel> appList;
        File rootFile;

        public AppListLoaderTask(File root) {
            rootFile = root;
        }

        @Override
        protected void onPreExecute() {
            appList = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            File[] listFile;
            // listFiles() returns null when the path is not a readable directory, for example
            // before storage permission is granted. The loop is then skipped and the count stays
            // 0.
            listFile = rootFile.listFiles();
            if (listFile != null && listFile.length > 0) {
                for (int i = 0; i < listFile.length; i++) {
                    if (listFile[i].isDirectory()) {
                        getfile(listFile[i], appList);
                    } else {
                        if (listFile[i].getName().endsWith(".apk")) {
                            String filePath = listFile[i].getPath();

                            // getPackageArchiveInfo returns null for a file that cannot be parsed
                            // as a package. Such files are not counted even though their name ends
                            // in ".apk".
                            PackageInfo pk = context.
                                    getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                            if (pk != null) {

                                final ApplicationInfo info = pk.applicationInfo;
                                // Archive info has no source paths of its own. Pointing sourceDir
                                // and publicSourceDir at the file lets loadIcon read the icon from
                                // inside the archive.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                    info.sourceDir = filePath;
                                    info.publicSourceDir = filePath;
                                }
                                Drawable icon = info.loadIcon(context.getPackageManager());
                                RestoreModel app = new RestoreModel();
                                app.setIcon(icon);
                                boolean isAppPresent = Library.isPackageInstalled(pk.packageName, context.getPackageManager());
                                app.setInstalled(isAppPresent);
                                app.setFile(listFile[i]);
                                app.setPackagename(pk.packageName);
                                app.setVersioncode(pk.versionCode);
                                app.setVersionname(pk.versionName);
                                app.setPath(filePath);
                                String filename = listFile[i].getName();
                                app.setName(filename);
                                appList.add(app);
                            }
                        }
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only the size of the list is kept. The RestoreModel entries built during the scan
            // are dropped when the task ends.
            total_internal_storage_apk = appList.size();
            // apk_count is static and bound only in Initialize(). This guard covers a scan that
            // finishes when no dashboard has bound its views.
            if (apk_count != null) {
                apk_count.setText("" + total_internal_storage_apk);
            }
        }
    }

    /**
     * This is a depth-first walk that adds every parseable ".apk" below dir to list. It also reads
     * the static context, so context must be set first. Called from the scan task, it runs off the
     * main thread.
     */
    public static void getfile(File dir, ArrayList<RestoreModel> list) {
        File listFile[] = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    getfile(listFile[i], list);
                } else {
                    if (listFile[i].getName().endsWith(".apk")) {
                        String filePath = listFile[i].getPath();

                        PackageInfo pk = context.
                                getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                        if (pk != null) {

                            final ApplicationInfo info = pk.applicationInfo;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                info.sourceDir = filePath;
                                info.publicSourceDir = filePath;
                            }
                            Drawable icon = info.loadIcon(context.getPackageManager());
                            RestoreModel app = new RestoreModel();
                            app.setIcon(icon);
                            boolean isAppPresent = Library.isPackageInstalled(pk.packageName, context.getPackageManager());
                            app.setInstalled(isAppPresent);
                            app.setFile(listFile[i]);
                            app.setVersioncode(pk.versionCode);
                            app.setVersionname(pk.versionName);
                            app.setPath(filePath);
                            String filename = listFile[i].getName();
                            app.setName(filename);
                            list.add(app);
                        }
                    }
                }
            }
        }
    }

    private void ShowUpdateDialog(final Update update) {
        final Dialog alertdialog = new Dialog(DashboardActivity.this, R.style.NewDialog);
        alertdialog.setContentView(R.layout.update_dialog);
        TextView alerttitle = alertdialog.findViewById(R.id.alerttitle);
        TextView alerttext = alertdialog.findViewById(R.id.alerttext);
        TextView updatetext = alertdialog.findViewById(R.id.okbutton);
        final TextView cancletext = alertdialog.findViewById(R.id.cancelbutton);
        alertdialog.show();
        updatetext.setOnClickListener(new View.OnClickListener() {
            // The download URL from the update result is opened with a plain VIEW intent, and then
            // the dialog closes.
            public void onClick(View v) {
                startActivity(new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(update.getUrlToDownload().toString())));
                alertdialog.dismiss();
            }
        });
        cancletext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialog.dismiss();
            }
        });
    }


    /**
     * This only builds the listener and queries nothing. inventory is replaced only on a
     * successful result; a failure leaves the previous value.
     */
    private void CheckForRestore() {
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (result.isFailure()) {
                    // handle error
                    System.out.println("==========Failed to query inventory in dashboard=============" + result);
                } else {
                    // The inventory is stored only when the query succeeds. It stays null until
                    // the listener is used by a query and succeeds.
                    inventory = inv;
                }
            }
        };
    }

    /**
     * This binds the dashboard views, several of them into static fields that updatedata() writes
     * later, and fills in the storage and install figures.
     */
    private void Initialize() {
        show_dash = findViewById(R.id.show_dash);
        mainlayout = findViewById(R.id.mainlayout);
        dash_junk = findViewById(R.id.dash_junk);
        dash_play_store = findViewById(R.id.dash_play_store);
        dash_backup = findViewById(R.id.dash_backup);
        dash_uninstall = findViewById(R.id.dash_uninstall);
        dash_setting = findViewById(R.id.dash_setting);
        dash_sdcard = findViewById(R.id.dash_sdcard);
        dash_install = findViewById(R.id.dash_install);
        more_info = findViewById(R.id.more_info);
        upgrade_btn = findViewById(R.id.upgrade_btn);
        total_storage_count = findViewById(R.id.total_storage_count);
        apk_count = findViewById(R.id.apk_count);
        install_count = findViewById(R.id.install_count);
        use_count_text = findViewById(R.id.use_count_text);
        versioncode = findViewById(R.id.versioncode);
        total_mb_font = findViewById(R.id.total_mb_font);
        used_mb_font = findViewById(R.id.used_mb_font);
        // The version text is a literal appended to the resource string, not read from the
        // package.
        versioncode.setText(getResources().getString(R.string.version) + " 1.0.7");
        total_storage_count.setText(Library.getTotalInternalMemorySize());
        total_mb_font.setText(Library.getMbSize(Library.getTotalInternalMemorySizeInLong()));
        // Both the use_count_text and used_mb_font fields are filled from the free internal memory
        // values.
        use_count_text.setText(Library.getFreeInternalMemorySize());
        used_mb_font.setText(Library.getMbSize(Library.getFreeInternalMemorySizeInLong()));
        install_count.setText("" + Library.getTotalInstallAppCount(this));
        apk_count.setText("" + total_internal_storage_apk);
    }

    /**
     * The cancel button is hidden and tapping outside does not close the dialog, so OK is the only
     * way out.
     */
    private void ShowInternetDialog(String msg) {
        final Dialog dialog = new Dialog(this, R.style.NewDialog);
        dialog.setContentView(R.layout.app_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView messagetext = dialog.findViewById(R.id.messagetext);
        TextView canceltext = dialog.findViewById(R.id.canceltext);
        TextView oktext = dialog.findViewById(R.id.oktext);
        messagetext.setText(msg);
        canceltext.setVisibility(View.GONE);

        oktext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Every entry sets on_click before calling Checkpermission. Granting permission may be
     * asynchronous, and NextScreen reads on_click only at that point.
     */
    private void Onclick() {
        upgrade_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The premium screen opens only with a connection. Otherwise a one-button notice
                // is shown.
                if (CheckinternetConnection.isConnectionAvailable(DashboardActivity.this)) {
                    startActivity(new Intent(DashboardActivity.this, GoPremiumActivity.class));
                } else {
                    ShowInternetDialog(getResources().getString(R.string.no_internet));
                }
            }
        });
        dash_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Main tiles call increaseclick. The matching entries in the full-screen menu
                // below do not.
                MultiApkManagerApplication.increaseclick();
                // Set on_click before Checkpermission. A later permission callback routes by
                // whatever value is current then.
                on_click = 0;
                Checkpermission();
            }
        });
        dash_uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiApkManagerApplication.increaseclick();
                on_click = 1;
                Checkpermission();
            }
        });
        dash_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiApkManagerApplication.increaseclick();
                on_click = 2;
                boolean isbackupPurchased = MultiApkManagerApplication.getAppPreferences().getBoolean("isPremiumAdsPurchased", false);
                if (true) {
                    Checkpermission();
                } else {
                    ShowPurchaseDialog(getResources().getString(R.string.no_purchase_msg));
                }
            }
        });
        dash_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiApkManagerApplication.increaseclick();
                on_click = 3;
                boolean isbackupPurchased = MultiApkManagerApplication.getAppPreferences().getBoolean("isPremiumAdsPurchased", false);
                if (true) {
                    Checkpermission();
                } else {
                    ShowPurchaseDialog(getResources().getString(R.string.no_purchase_msg));
                }
            }
        });
        dash_sdcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiApkManagerApplication.increaseclick();
                on_click = 4;
                Checkpermission();
            }
        });
        dash_play_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiApkManagerApplication.increaseclick();
                on_click = 5;
                boolean isbackupPurchased = MultiApkManagerApplication.getAppPreferences().getBoolean("isPremiumAdsPurchased", false);
                if (true) {
                    Checkpermission();
                } else {
                    ShowPurchaseDialog(getResources().getString(R.string.no_purchase_msg));
                }
            }
        });
        dash_junk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiApkManagerApplication.increaseclick();
                on_click = 6;
                Checkpermission();
            }
        });
        more_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiApkManagerApplication.increaseclick();
                startActivity(new Intent(DashboardActivity.this, ChaneLogActivity.class));
            }
        });
        show_dash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This menu is a dialog stretched to fill the window. Its entries reuse the same
                // on_click codes as the tiles.
                final Dialog dialog = new Dialog(DashboardActivity.this, R.style.dashboarddialog);
                dialog.setContentView(R.layout.dialo_view);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                ImageView home_icon = dialog.findViewById(R.id.home_icon);
                ImageView share_image = dialog.findViewById(R.id.share_image);
                ImageView rate_image = dialog.findViewById(R.id.rate_image);
                ImageView play_store_image = dialog.findViewById(R.id.play_store_image);
                ImageView bottom_setting_image = dialog.findViewById(R.id.bottom_setting_image);
                LinearLayout install_app_layout = dialog.findViewById(R.id.install_app_layout);
                LinearLayout uninstall_app_layout = dialog.findViewById(R.id.uninstall_app_layout);
                LinearLayout move_app_layout = dialog.findViewById(R.id.move_app_layout);
                LinearLayout system_app_layout = dialog.findViewById(R.id.system_app_layout);
                LinearLayout backup_layout = dialog.findViewById(R.id.backup_layout);
                LinearLayout delete_app_layout = dialog.findViewById(R.id.delete_app_layout);
                LinearLayout app_info_layout = dialog.findViewById(R.id.app_info_layout);
                LinearLayout setting_layout = dialog.findViewById(R.id.setting_layout);
                share_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareapp();
                    }
                });
                rate_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateapp();
                    }
                });
                play_store_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreapp();
                    }
                });
                bottom_setting_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(DashboardActivity.this, ChaneLogActivity.class));
                    }
                });
                install_app_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        on_click = 0;
                        Checkpermission();
                    }
                });
                uninstall_app_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        on_click = 1;
                        Checkpermission();
                    }
                });
                move_app_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        on_click = 4;
                        Checkpermission();
                    }
                });
                system_app_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        on_click = 3;
                        boolean isbackupPurchased = MultiApkManagerApplication.getAppPreferences().getBoolean("isPremiumAdsPurchased", false);
                        if (true) {
                            Checkpermission();
                        } else {
                            ShowPurchaseDialog(getResources().getString(R.string.no_purchase_msg));
                        }
                    }
                });
                backup_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        on_click = 2;
                        boolean isbackupPurchased = MultiApkManagerApplication.getAppPreferences().getBoolean("isPremiumAdsPurchased", false);
                        if (true) {
                            Checkpermission();
                        } else {
                            ShowPurchaseDialog(getResources().getString(R.string.no_purchase_msg));
                        }

                    }
                });
                delete_app_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        on_click = 6;
                        Checkpermission();
                    }
                });
                app_info_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        on_click = 5;
                        boolean isbackupPurchased = MultiApkManagerApplication.getAppPreferences().getBoolean("isPremiumAdsPurchased", false);
                        if (true) {
                            Checkpermission();
                        } else {
                            ShowPurchaseDialog(getResources().getString(R.string.no_purchase_msg));
                        }
                    }
                });
                setting_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(DashboardActivity.this, SettingActivity.class));
                    }
                });
                home_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The home icon only closes the menu. The other entries start activities
                        // and leave the dialog open behind them.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Cancel only dismisses. OK is relabelled to the upgrade text, dismisses, and opens the
     * premium screen. Tapping outside does not close it.
     */
    private void ShowPurchaseDialog(String msg) {
        final Dialog dialog = new Dialog(this, R.style.NewDialog);
        dialog.setContentView(R.layout.app_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView messagetext = dialog.findViewById(R.id.messagetext);
        TextView canceltext = dialog.findViewById(R.id.canceltext);
        TextView oktext = dialog.findViewById(R.id.oktext);
        messagetext.setText(msg);
        canceltext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        oktext.setText(getResources().getString(R.string.upgrade));
        oktext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(DashboardActivity.this, GoPremiumActivity.class));

            }
        });
        dialog.show();
    }

    private void shareapp() {
        // The package name is appended directly after the resource text with no separator, so that
        // text must end where the package name should follow.
        String share_msg = getResources().getString(R.string.share_msg) + getApplicationContext().getPackageName();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", "");
        intent.putExtra("android.intent.extra.TEXT", share_msg);
        try {
            // Request code 100 is matched in onActivityResult, where an ad is shown only when the
            // chooser returns RESULT_OK.
            startActivityForResult(Intent.createChooser(intent,
                    getResources().getString(R.string.share_using)), 100);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, getResources().getString(R.string.no_app), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the share chooser uses code 100. Other results pass through after the super call.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                MultiApkManagerApplication.showad(DashboardActivity.this);

            }
        }
    }

    private void moreapp() {
        try {
            // If nothing can handle the developer page, the store home page is opened instead. A
            // second ActivityNotFoundException is not caught.
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Sample%20Studio")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store?hl=en")));
        }
    }

    private void rateapp() {
        try {
            // If nothing can handle the details page for this package, the fallback opens the
            // store home page.
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + getApplication().getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store?hl=en")));
        }
    }


    /**
     * On API 23 and above, both read and write storage must already be granted to continue at
     * once. Otherwise both are requested and the flow resumes in onRequestPermissionsResult. Below
     * 23 they are granted at install, so it proceeds directly.
     */
    private void Checkpermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                NextScreen();
            } else {
                ActivityCompat
                        .requestPermissions(
                                this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSIONS_REQUEST);
            }
        } else {
            NextScreen();
        }
    }

    /**
     * This opens the screen chosen by on_click. A value outside 0 to 6 opens nothing.
     */
    private void NextScreen() {
        if (on_click == 0) {
            startActivity(new Intent(DashboardActivity.this, InstallActivity.class));
        } else if (on_click == 1) {
            startActivity(new Intent(DashboardActivity.this, UninstallActivity.class));
        } else if (on_click == 2) {
            startActivity(new Intent(DashboardActivity.this, BackUpActivity.class));
        } else if (on_click == 3) {
            startActivity(new Intent(DashboardActivity.this, SystemAppActivity.class));
        } else if (on_click == 4) {
            startActivity(new Intent(DashboardActivity.this, SdCardActivity.class));
        } else if (on_click == 5) {
            startActivity(new Intent(DashboardActivity.this, ApplicationInfoActivity.class));
        } else if (on_click == 6) {
            startActivity(new Intent(DashboardActivity.this, DeleteActivity.class));
        }
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case PERMISSIONS_REQUEST: {


                // An empty result array, as when the request is interrupted, counts as a denial.
                // Only the first entry, the read permission, decides whether to proceed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A SecurityException from starting the screen is printed and swallowed, so
                    // the user stays on the dashboard.
                    try {
                        NextScreen();

                    } catch (SecurityException e) {
                        System.out.println("SecurityException:\n" + e.toString());

                    }

                } else {
                    // The denial message is a snackbar anchored on mainlayout. No new request is
                    // made until the user taps an entry again.
                    Showsnackbar(getResources().getString(R.string.allowpermission));
                }
            }
        }

    }

    private void Showsnackbar(String s) {
        // mainlayout must already be bound by Initialize(). Snackbar.make needs a view to find its
        // parent.
        Snackbar snackbar = Snackbar.make(mainlayout, s, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        // This replaces the snackbar background with the app gradient and sets white text. The
        // text view is looked up by the library's own snackbar_text id.
        snackbarView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_gradient));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    /**
     * This is static so other screens can refresh the dashboard. It relies on the static views and
     * context left by an earlier onCreate.
     */
    public static void updatedata() {
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        // This starts a fresh scan. The count written at the end of this method is still the
        // previous one, and the new value arrives when the task finishes.
        new AppListLoaderTask(root).execute();
        total_storage_count.setText(Library.getTotalInternalMemorySize());
        total_mb_font.setText(Library.getMbSize(Library.getTotalInternalMemorySizeInLong()));
        use_count_text.setText(Library.getFreeInternalMemorySize());
        used_mb_font.setText(Library.getMbSize(Library.getFreeInternalMemorySizeInLong()));
        // context is the last dashboard created, so the installed count is read through that
        // instance.
        install_count.setText("" + Library.getTotalInstallAppCount(context));
        apk_count.setText("" + total_internal_storage_apk);
    }
}
