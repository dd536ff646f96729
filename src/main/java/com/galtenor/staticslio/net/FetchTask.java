package com.galtenor.staticslio.net;

import com.galtenor.staticslio.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a configuration list from the statistics server into a map. The listener's onStart sets
 * networkOk; without network, or on any failure, onFinish gets null and false.
 */
abstract class FetchTask<R> implements Runnable {
    public boolean networkOk;
    private final String path;
    private Listener<R> listener;

    interface Listener<R> {
        void onStart();

        void onFinish(Map<String, R> map, boolean state);
    }

    FetchTask(String path) {
        this.path = path;
    }

    void setListener(Listener<R> listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onStart();
        if (!networkOk) {
            listener.onFinish(null, false);
            return;
        }
        Map<String, R> map = new HashMap<String, R>();
        try {
            JSONArray array = new JSONArray(Sender.call(path, null));
            for (int i = 0; i < array.length(); i++) {
                put(array.getJSONObject(i), map);
            }
        } catch (Exception e) {
            CommonUtil.logError(e);
            listener.onFinish(null, false);
            return;
        }
        listener.onFinish(map, true);
    }

    abstract void put(JSONObject o, Map<String, R> map) throws Exception;
}
