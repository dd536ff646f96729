package com.galtenor.staticslio;

import android.content.Context;

import com.galtenor.staticslio.bean.RequestRecord;
import com.galtenor.staticslio.net.AdvFetcher;
import com.galtenor.staticslio.net.CtrlFetcher;
import com.galtenor.staticslio.util.CommonUtil;
import com.galtenor.staticslio.util.DeviceUtil;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The entry of the statistics SDK: each report is stored and posted through StatisticsManager's
 * request loop, after the requests stored earlier, and refreshes the control and ad configurations.
 */
public class StatisticsReporter {
    private static StatisticsReporter instance;
    private final StatisticsManager manager;

    private StatisticsReporter(Context context) {
        manager = StatisticsManager.getInstance(context);
        // the configurations stored by earlier fetches, for the posts until the next fetch; loaded
        // now under the lock, so that no later reload replaces what the first report's fetch gives
        manager.reloadCtrl(false);
        manager.reloadAdv(false);
    }

    public static synchronized StatisticsReporter getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsReporter(context);
        }
        return instance;
    }

    /**
     * Reports function funId with the data text; the request is stored under ctrlId, whose control
     * posts upload it again. firstRun marks the first report since the app's start.
     */
    public void report(String funId, String ctrlId, boolean syn, String data, boolean firstRun) {
        final Context context = manager.context;
        if (firstRun) {
            Config.firstRun = true;
            if (manager.prefs.getLong("first_run_time", 0) == 0) {
                manager.prefsEditor.putLong("first_run_time", System.currentTimeMillis()).commit();
            }
        }
        String detail;
        try {
            detail = new JSONObject().put("funId", funId).put("ctrlId", ctrlId).put("data", data)
                    .put("appKey", DeviceUtil.getAppKey(context))
                    .put("mainChId", CommonUtil.getMetaData(context, "MainChId"))
                    .put("subChId", CommonUtil.getMetaData(context, "SubChId"))
                    .put("versionCode", CommonUtil.getMetaData(context, "VersionCode"))
                    .put("time", System.currentTimeMillis()).toString();
        } catch (Exception e) {
            CommonUtil.logError(e);
            return;
        }
        manager.scheduleCheck();
        manager.postRequest(new RequestRecord(UUID.randomUUID().toString(), Integer.parseInt(funId), ctrlId, detail),
                syn, null);
        manager.postTask(manager.new BackgroundTask() {
            @Override
            protected void runTask() {
                manager.startLoop(false);
            }
        });
        if (!manager.ctrlFetched) {
            manager.fetchCtrl(new CtrlFetcher());
        }
        if (!manager.advFetching) {
            manager.fetchAdvControl(new AdvFetcher());
        }
    }
}
