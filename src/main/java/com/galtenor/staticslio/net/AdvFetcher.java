package com.galtenor.staticslio.net;

import com.galtenor.staticslio.bean.ChannelRecord;
import com.galtenor.staticslio.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the ad controls, keyed "mainChId,subChId". The listener's onStart sets networkOk.
 */
public class AdvFetcher implements Runnable {
    public boolean networkOk;
    private Listener listener;

    public interface Listener {
        void onStart();

        void onFinish(Map<String, ChannelRecord> map, boolean state);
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
        Map<String, ChannelRecord> map = new HashMap<String, ChannelRecord>();
        try {
            JSONArray array = new JSONArray(Sender.call("adv", null));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                ChannelRecord record = new ChannelRecord(o.getInt("channelId"), o.getInt("mainChId"),
                        o.getInt("subChId"), o.getLong("intervalTime"), o.getLong("expireTime"),
                        o.getInt("counterFlags"));
                map.put(record.getMainChId() + "," + record.getSubChId(), record);
            }
        } catch (Exception e) {
            CommonUtil.logError(e);
            listener.onFinish(null, false);
            return;
        }
        listener.onFinish(map, true);
    }
}
