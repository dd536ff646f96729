package com.galtenor.staticslio.net;

import com.galtenor.staticslio.bean.CtrlRecord;
import com.galtenor.staticslio.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the control records, keyed by control id. The listener's onStart sets networkOk.
 */
public class CtrlFetcher implements Runnable {
    public boolean networkOk;
    private Listener listener;

    public interface Listener {
        void onStart();

        void onFinish(Map<String, CtrlRecord> map, boolean state);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onStart();
        if (!networkOk) {
            listener.onFinish(null, false);
            return;
        }
        Map<String, CtrlRecord> map = new HashMap<String, CtrlRecord>();
        try {
            JSONArray array = new JSONArray(Sender.call("ctrl", null));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                CtrlRecord record = new CtrlRecord(o.getInt("ctrlId"), o.getLong("intervalTime"));
                map.put(String.valueOf(record.getCtrlId()), record);
            }
        } catch (Exception e) {
            CommonUtil.logError(e);
            listener.onFinish(null, false);
            return;
        }
        listener.onFinish(map, true);
    }
}
