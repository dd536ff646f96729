package com.galtenor.staticslio.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class CommonUtil {
    private static final String TAG = "staticslio";

    /** Logs a message, or an exception's text. */
    public static void log(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(Throwable e) {
        Log.e(TAG, "error", e);
    }

    public static void logException(Throwable e) {
        logError(e);
    }

    public static String[] toArray(List<String> list) {
        return list.toArray(new String[list.size()]);
    }

    /** False for null, empty and the text "null" that a null field is stored as. */
    public static boolean isValid(String value) {
        return value != null && value.length() > 0 && !value.equals("null");
    }

    /** The application's meta-data value under name as text, or null. */
    public static String getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null || metaData.get(name) == null ? null : String.valueOf(metaData.get(name));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Keeps a value from breaking the "||"-joined data: null becomes empty and "|" a space. */
    public static String formatValue(String value) {
        return value == null ? "" : value.replace('|', ' ');
    }

    /** The net flag stored as text, 0 when it is no number. */
    public static int toNetFlag(String netType) {
        try {
            return Integer.parseInt(netType);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** When the app was downloaded (first installed), 0 when unknown. */
    public static long getDownloadTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }
}
