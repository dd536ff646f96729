package com.galtenor.staticslio;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galtenor.staticslio.bean.ActionRecord;
import com.galtenor.staticslio.bean.BaseRecord;
import com.galtenor.staticslio.bean.ChannelRecord;
import com.galtenor.staticslio.bean.CtrlRecord;
import com.galtenor.staticslio.bean.RequestRecord;
import com.galtenor.staticslio.cache.RequestDb;
import com.galtenor.staticslio.db.RecordDao;
import com.galtenor.staticslio.net.AdvFetcher;
import com.galtenor.staticslio.net.CtrlFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import standin.Servers;
import standin.StatsHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RequestDb store = new RequestDb(app);
    private StatsHandler stats;

    @Before
    public void setUp() {
        stats = Servers.get().stats();
        stats.fail = false;
        stats.calls.clear();
        stats.reports.clear();
    }

    @After
    public void tearDown() throws Exception {
        Sdk.reset();
    }

    private int calls(String path) {
        return Collections.frequency(stats.calls, path);
    }

    @Test
    public void reportIsStoredWhileOfflineThenPostedAndDeleted() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        StatisticsReporter.getInstance(app).report("105", "200", false, "A", true);
        Sdk.await("stored", () -> store.queryAll().size() == 1);
        Thread.sleep(200);
        assertTrue(stats.calls.isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        StatisticsManager.getInstance(app).lastDbQueryTime = 0;
        StatisticsReporter.getInstance(app).report("105", "200", false, "B", false);
        Sdk.await("both posted", () -> stats.reports.size() == 2);
        Sdk.await("deleted", () -> store.queryAll().isEmpty());
        assertTrue(stats.reports.get(0).contains("\"funId\":\"105\""));
    }

    @Test
    public void serverFailureKeepsTheReportAndTriesThreeTimes() throws Exception {
        stats.fail = true;
        StatisticsManager manager = StatisticsManager.getInstance(app);
        StatisticsReporter.getInstance(app).report("105", "200", false, "A", false);
        Sdk.await("three tries", () -> calls("report") == 3 && manager.loopIdle);
        Thread.sleep(200);
        assertEquals(3, calls("report"));
        assertEquals(1, store.queryAll().size());
        assertTrue(store.queryAll().get(0).finished);

        // the control fetched for ctrl id 200 posts it, which uploads the stored request again
        stats.fail = false;
        stats.ctrls.set(0, new StatsHandler.Ctrl(200, 100));
        try {
            manager.fetchCtrl(new CtrlFetcher());
            Sdk.await("control stored", () -> store.loadCtrlMap().containsKey("200"));
            Sdk.await("posted by the control", () -> stats.reports.size() == 1 && store.queryAll().isEmpty());
            assertTrue(calls("ctrl/post") > 0);
        } finally {
            stats.ctrls.set(0, new StatsHandler.Ctrl(200, 3600000L));
        }
    }

    @Test
    public void loopGoesIdleWhileStoredRequestsWaitForABetterNetwork() throws Exception {
        RequestRecord waiting = new RequestRecord("w", 106, "200", "W");
        waiting.minNetwork = 2;
        store.insert(waiting);
        StatisticsManager manager = StatisticsManager.getInstance(app);
        StatisticsReporter.getInstance(app).report("105", "200", false, "A", false);
        Sdk.await("posted, then idle", () -> stats.reports.size() == 1 && manager.loopIdle);
        assertEquals(1, store.queryAll().size());
    }

    @Test
    public void storedControlPostsStoredRequestsAfterRestartWhileItsFetchFails() throws Exception {
        stats.ctrls.set(0, new StatsHandler.Ctrl(200, 100));
        try {
            StatisticsManager.getInstance(app).fetchCtrl(new CtrlFetcher());
            Sdk.await("control stored and posting", () -> store.loadCtrlMap().containsKey("200") && calls("ctrl/post") > 0);
            Sdk.reset();
            stats.fail = true;
            stats.calls.clear();

            StatisticsReporter.getInstance(app).report("105", "200", false, "A", false);
            Sdk.await("fetch failed, request kept", () -> calls("ctrl") == 1 && calls("report") == 3
                    && StatisticsManager.getInstance(app).loopIdle && store.queryAll().size() == 1);
            stats.fail = false;

            Sdk.await("posted by the stored control", () -> stats.reports.size() == 1 && store.queryAll().isEmpty());
            assertEquals(1, calls("ctrl"));
        } finally {
            stats.ctrls.set(0, new StatsHandler.Ctrl(200, 3600000L));
        }
    }

    @Test
    public void firstReportsFetchedControlIsPostedThoughTheStartUpReloadRunsLater() throws Exception {
        stats.ctrls.set(0, new StatsHandler.Ctrl(200, 100));
        StatisticsManager manager = StatisticsManager.getInstance(app);
        CountDownLatch executorHeld = new CountDownLatch(1);
        CountDownLatch handlerHeld = new CountDownLatch(1);
        manager.execute(() -> awaitQuietly(executorHeld));
        manager.postTask(manager.new BackgroundTask() {
            @Override
            protected void runTask() {
                awaitQuietly(handlerHeld);
            }
        });
        try {
            StatisticsReporter.getInstance(app).report("105", "200", false, "A", false);
            Sdk.await("control fetched", () -> manager.ctrlMap.containsKey("200"));
            // whatever the start-up queued on the executor runs before the fetch's map is stored
            executorHeld.countDown();
            manager.executor.submit(() -> null).get();
            handlerHeld.countDown();
            Sdk.await("control posts", () -> calls("ctrl/post") > 0);
        } finally {
            executorHeld.countDown();
            handlerHeld.countDown();
            stats.ctrls.set(0, new StatsHandler.Ctrl(200, 3600000L));
        }
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void adControlIsStoredAndItsPostDispatchesTheRecordsOfItsTypes() throws Exception {
        RecordDao dao = new RecordDao(app);
        store.insert(action(1500, 0, 2, "a"));
        StatsHandler.Adv adv = stats.advs.get(0);
        stats.advs.set(0, new StatsHandler.Adv(5, 1500, 3, 100, System.currentTimeMillis() + 60000, 4, "4000"));
        try {
            StatisticsManager manager = StatisticsManager.getInstance(app);
            manager.fetchAdvControl(new AdvFetcher());
            Sdk.await("ad control stored", () -> manager.advStore.queryAll() != null
                    && manager.advStore.queryAll().containsKey("1500,3"));
            Sdk.await("action posted", () -> stats.reports.size() == 1);
            assertTrue(stats.reports.get(0).startsWith("4000||" + app.getPackageName() + "||"));
            Sdk.await("action deleted", () -> dao.queryRecords(new ActionRecord()) == null);
        } finally {
            stats.advs.set(0, adv);
        }
    }

    @Test
    public void mergeAddsCountsAppendsValuesAndKeepsTheTargetState() throws Exception {
        RecordDao dao = new RecordDao(app);
        String old = "old," + String.join("", Collections.nCopies(250, "x"));
        store.insert(action(1500, 0, 3, old));
        store.insert(action(1500, 1, 2, "new"));
        assertTrue(dao.mergeStates(new ActionRecord(), 1, 0));
        List<BaseRecord> rows = dao.queryRecords(new ActionRecord());
        assertEquals(1, rows.size());
        ActionRecord merged = (ActionRecord) rows.get(0);
        assertEquals(0, merged.getState());
        assertEquals(5, merged.getCount());
        // over 256 characters the oldest values are dropped
        assertEquals(old.substring(4) + ",new", merged.getValue());

        // rows move only from the state named; the record keeps its own state
        merged.setState(1);
        assertEquals(1, dao.updateState(merged, 0));
        assertEquals(0, dao.updateState(merged, 0));
        assertEquals(1, merged.getState());
        assertFalse(dao.mergeStates(new ActionRecord(), 2, 1));
    }

    @Test
    public void staleRecordsMergedBeforeAnImmediatePushAreQueuedOnce() throws Exception {
        StatisticsManager manager = StatisticsManager.getInstance(app);
        manager.advMap.put("1500,3", new ChannelRecord(5, 1500, 3, 100, System.currentTimeMillis() + 60000, 4));
        store.insert(action(1500, 1, 2, "a"));
        store.insert(action(1500, 2, 3, "b"));
        assertTrue(manager.pushImmediate());
        assertNotNull(manager.requestQueue.poll());
        assertNull(manager.requestQueue.poll());
    }

    @Test
    public void storeWritesOnlyRowsItsKeysPickOutAndReadsPastANullNumber() throws Exception {
        store.insert(new CtrlRecord(200, 100));
        store.insert(new CtrlRecord(300, 200));
        assertEquals(0, store.update(new CtrlRecord(400, 300)));
        assertEquals(Set.of("200", "300"), store.loadCtrlMap().keySet());

        RecordDao dao = new RecordDao(app);
        ContentValues row = new ContentValues();
        row.put("funId", "1500");
        row.put("recordValue", "v");
        app.getContentResolver().insert(dao.getUri(new ActionRecord()), row);
        assertEquals("v", ((ActionRecord) dao.queryRecords(new ActionRecord()).get(0)).getValue());
    }

    private static ActionRecord action(int funId, int state, int count, String value) throws Exception {
        ActionRecord record = new ActionRecord();
        Object[] fields = {"funId", funId, "subId", 3, "key", "k", "mState", state, "count", count,
                "stringKey1", value, "clickCnt", 1};
        for (int i = 0; i < fields.length; i += 2) {
            Field field = ActionRecord.class.getDeclaredField((String) fields[i]);
            field.setAccessible(true);
            field.set(record, fields[i + 1]);
        }
        return record;
    }
}
