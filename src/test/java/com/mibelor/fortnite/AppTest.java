package com.mibelor.fortnite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.Servers;

/**
 * App.onCreate, run by Robolectric in the main process before each test (the optional SDK is absent).
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Servers.get();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("extractInfo", Context.MODE_PRIVATE);
    }

    @Test
    public void mainProcessKeepsContextAndClearsFirstStartFlag() {
        assertSame(app, App.getContext());
        assertFalse(prefs.getBoolean("gameCenterFirstStart", true));
    }

    @Test
    public void otherProcessLeavesFirstStartFlag() {
        prefs.edit().clear().commit();
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":remote", Process.myPid(), null)));

        ((App) app).onCreate();

        assertFalse(prefs.contains("gameCenterFirstStart"));
    }
}
