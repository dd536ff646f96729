package com.mibelor.fortnite.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * This app's channel, package, version and device id, read once from the manifest and system.
 */
public class AppInfo {
    private static AppInfo instance;

    private Context context;
    private String mainChannel;
    private String subChannel;
    private int versionCode;

    private AppInfo(Context context) {
        this.context = context;
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                mainChannel = String.valueOf(metaData.get("MainChId"));
                subChannel = String.valueOf(metaData.get("SubChId"));
            }
            versionCode = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("AppInfo", e.getMessage());
        }
    }

    public static synchronized AppInfo getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfo(context.getApplicationContext());
        }
        return instance;
    }

    /** Manifest meta-data "MainChId". */
    public String getMainChannel() {
        return mainChannel;
    }

    /** Manifest meta-data "SubChId". */
    public String getSubChannel() {
        return subChannel;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public int getVersionCode() {
        return versionCode;
    }

    /** The device's ANDROID_ID. */
    public String getSn() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
