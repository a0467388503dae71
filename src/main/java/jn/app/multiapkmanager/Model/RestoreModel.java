/*
 * Plain holder for one APK entry in a list: its icon, file, path, package, version and display
 * name. Nothing here reads back installed or versioncode, since they have setters only.
 */
package jn.app.multiapkmanager.Model;

import android.graphics.drawable.Drawable;

import java.io.File;

public class RestoreModel {
    /**
     * The Drawable is held directly, so the image stays alive for as long as the model does.
     */
    private Drawable icon;
    private boolean installed;
    /**
     * file and path are set separately, and nothing here keeps them in agreement.
     */
    private File file;
    private String packagename;
    private int versioncode;
    private String versionname;
    private String path;
    private String name;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
