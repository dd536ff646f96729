/*
 * Keeps a static reference to the Application and, only in the main process, handles a
 * first-launch flag and sets up an optional SDK through reflection. onCreate reads a boolean from
 * the "extractInfo" preferences and turns it into 1 or 0. In the main process it then clears the
 * stored flag and passes the 1 or 0 it already read to the SDK's initBasicInfo, so the SDK still
 * sees the first launch. Other processes of the same package also read the flag, but they skip the
 * write and the SDK setup.
 */
package com.mibelor.fortnite;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class App extends Application{

    /**
     * Set at the start of onCreate; getContext returns null if it is called before the Application
     * has been created.
     */
    private static Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        String processName = getCurrentProcessName(this);
        String packageName = getApplicationContext().getPackageName();
        // Before Honeycomb only MODE_PRIVATE is used; from Honeycomb on, MODE_MULTI_PROCESS is
        // added so the file is reloaded when another process of the app has changed it.
        SharedPreferences gameCenterFirstStart = getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
        // The default of true makes a missing key count as a first start, giving 1 on the first
        // launch and 0 once the flag has been cleared below.
        int mGlobalFirstStart = gameCenterFirstStart.getBoolean("gameCenterFirstStart", true) ? 1 : 0;
        // Only the process whose name equals the package passes; secondary processes such as
        // "pkg:remote" carry a suffix and fail, and a null name from a failed lookup also skips.
        if(processName != null && processName.equals(packageName)) {
            if (mGlobalFirstStart == 1) {
                // commit writes synchronously, so later readers see false; the local 1 still goes
                // to the SDK for this launch.
                gameCenterFirstStart.edit().putBoolean("gameCenterFirstStart",  false).commit();
            }

            // The SDK is optional, so it is looked up and initialised by reflection
            try {
                String staticInterfaceClassName = "com.galtenor.kxqp.sdk.StaticSdk";
                // Passing false loads the class without running its static initialisers yet; if
                // the SDK is absent, ClassNotFoundException goes to the catch below.
                Class mStaticInterface = Class.forName(staticInterfaceClassName, false, getApplicationContext().getClassLoader());
                Method mGetInstance = mStaticInterface.getDeclaredMethod("getInstance", Context.class);
                Method mInitBasicInfo = mStaticInterface.getDeclaredMethod("initBasicInfo", String.class, String.class, String.class, int.class);
                // getInstance is static, so invoke ignores the receiver argument.
                Object staticInterfaceInstance = mGetInstance.invoke(mStaticInterface, this);
                // Arguments are the package name, an authority string built from it, the fixed
                // "200", and the 1/0 first-start flag.
                mInitBasicInfo.invoke(staticInterfaceInstance, packageName, packageName + ".staticslioprovider", "200", mGlobalFirstStart);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    public static Context getContext(){
        return context;
    }

    /**
     * Returns the name of the running process whose pid matches this one, or null when the system
     * list is null or holds no match.
     */
    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
        if (runningApps == null) {
            return processName;
        } else {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningApps.iterator();
            while(iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo procInfo = iterator.next();
                if (procInfo != null && procInfo.pid == pid) {
                    processName = procInfo.processName;
                    return processName;
                }
            }
            return processName;
        }
    }
}
