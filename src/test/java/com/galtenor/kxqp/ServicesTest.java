package com.galtenor.kxqp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.galtenor.staticslio.Sdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.Servers;
import standin.StatsHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private StatsHandler stats;

    @Before
    public void setUp() throws Exception {
        stats = Servers.get().stats();
        stats.fail = false;
        stats.reports.clear();
        forgetLastTimerRun();
    }

    /** The timer task skips a run within 1 s of the last one. */
    private static void forgetLastTimerRun() throws Exception {
        Field lastEmptyRun = SmtServService.class.getDeclaredField("lastEmptyRun");
        lastEmptyRun.setAccessible(true);
        lastEmptyRun.set(null, 0L);
    }

    @After
    public void tearDown() throws Exception {
        Sdk.reset();
    }

    private Intent intent(String action, Class<?> service) {
        return new Intent(action).setComponent(new ComponentName(app, service));
    }

    @Test
    public void uploadStartReportsOnceAfter30Seconds() throws Exception {
        ServiceController<SmtServService> controller = Robolectric.buildService(SmtServService.class,
                intent("com.galtenor.kxqp.action.upload", SmtServService.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(stats.reports.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Sdk.await("first report", () -> stats.reports.size() == 1);
        assertTrue(app.getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE).getBoolean("FIRST_SENT", false));

        controller.withIntent(intent("com.galtenor.kxqp.action.upload", SmtServService.class)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        assertEquals(1, stats.reports.size());
        controller.destroy();
    }

    @Test
    public void timerTaskStartsCntServiceAndReportsAfter8Hours() throws Exception {
        ServiceController<SmtServService> controller = Robolectric.buildService(SmtServService.class).create();
        SharedPreferences sp = app.getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE);
        long sevenHoursAgo = System.currentTimeMillis() - 7 * 3600000L;
        sp.edit().putLong("UPDATA_TIME", sevenHoursAgo).commit();
        controller.get().new EmptyTask().run();
        assertEquals(SmtCntService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(sevenHoursAgo, sp.getLong("UPDATA_TIME", 0));

        forgetLastTimerRun();
        long eightHoursAgo = System.currentTimeMillis() - 8 * 3600000L;
        sp.edit().putLong("UPDATA_TIME", eightHoursAgo).commit();
        controller.get().new EmptyTask().run();
        Sdk.await("report after 8 hours", () -> stats.reports.size() == 1);
        assertTrue(sp.getLong("UPDATA_TIME", 0) > eightHoursAgo);
        controller.destroy();
    }

    @Test
    public void stopExtraStopsEachServiceWithoutRestartingTheOther() {
        ServiceController<SmtServService> serv = Robolectric.buildService(SmtServService.class,
                intent(null, SmtServService.class).putExtra("stop", true)).create().startCommand(0, 1);
        assertEquals(SmtServService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        ServiceController<SmtCntService> cnt = Robolectric.buildService(SmtCntService.class,
                intent(null, SmtCntService.class).putExtra("stop", true)).create().startCommand(0, 1);
        assertEquals(SmtCntService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        shadowApp.clearStartedServices();
        serv.destroy();
        cnt.destroy();
        assertNull(shadowApp.getNextStartedService());

        // without it each service restarts the other when destroyed
        Robolectric.buildService(SmtServService.class).create().destroy();
        assertEquals(SmtCntService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }
}
