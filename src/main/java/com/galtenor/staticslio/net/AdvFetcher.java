package com.galtenor.staticslio.net;

import com.galtenor.staticslio.bean.ChannelRecord;

import org.json.JSONObject;

import java.util.Map;

/**
 * Fetches the ad controls, keyed "mainChId,subChId".
 */
public class AdvFetcher extends FetchTask<ChannelRecord> {

    public interface Listener extends FetchTask.Listener<ChannelRecord> {
    }

    public AdvFetcher() {
        super("adv");
    }

    public void setListener(Listener listener) {
        super.setListener(listener);
    }

    @Override
    void put(JSONObject o, Map<String, ChannelRecord> map) throws Exception {
        ChannelRecord record = new ChannelRecord(o.getInt("channelId"), o.getInt("mainChId"),
                o.getInt("subChId"), o.getLong("intervalTime"), o.getLong("expireTime"),
                o.getInt("counterFlags"));
        map.put(record.getMainChId() + "," + record.getSubChId(), record);
    }
}
