/*
 * Serializable value holding an app's row id, label and package name, as written to and read back
 * by DataBase.
 */
package vn.tb.th.virtualhome.db;

import java.io.Serializable;

public class AppItem implements Serializable {
    private int id;
    private String appLabel, packageName;

    public AppItem(int id, String appLabel, String packageName) {
        this.id = id;
        this.appLabel = appLabel;
        this.packageName = packageName;
    }

    /**
     * For items not yet stored: id stays 0, and DataBase.insert ignores the id anyway, letting
     * SQLite assign one.
     */
    public AppItem(String appLabel, String packageName) {
        this.appLabel = appLabel;
        this.packageName = packageName;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getId() {
        return id;
    }

    public void setAppLabel(String str) {
        this.appLabel = str;
    }

    public void setPackageName(String strP) {
        this.packageName = strP;
    }

    public void setId(int id) {
        this.id = id;
    }
}
