/*
 * Holds one app entry: an int id, a name, a description, a package id string and an int connected
 * value. All are stored as given and exposed through plain getters and setters.
 */
package com.syrarex.lifestyle.Model;

public class AppItem {

    int appId;
    String appName;
    String appDesc;
    String appPkgId;
    /**
     * Stored as any int; nothing here limits its range or treats it as a yes or no value.
     */
    int connected;


    public AppItem(int appId, String appName, String appDesc,
                   String appPkgId, int connected) {

        this.appId = appId;
        this.appName = appName;
        this.appDesc = appDesc;
        this.appPkgId = appPkgId;
        this.connected = connected;
    }


    public String getAppDesc() {

        return appDesc;
    }

    public int getAppId() {

        return appId;
    }

    public String getAppName() {

        return appName;
    }

    public String getAppPkgId() {

        return appPkgId;
    }

    public int getConnected() {

        return connected;
    }

    public void setAppDesc(String appDesc) {

        this.appDesc = appDesc;
    }

    public void setAppId(int appId) {

        this.appId = appId;
    }

    public void setAppName(String appName) {

        this.appName = appName;
    }

    public void setAppPkgId(String appPkgId) {

        this.appPkgId = appPkgId;
    }

    public void setConnected(int connected) {

        this.connected = connected;
    }
}
