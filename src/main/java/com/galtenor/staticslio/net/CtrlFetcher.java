package com.galtenor.staticslio.net;

import com.galtenor.staticslio.bean.CtrlRecord;

import org.json.JSONObject;

import java.util.Map;

/**
 * Fetches the control records, keyed by control id.
 */
public class CtrlFetcher extends FetchTask<CtrlRecord> {

    public interface Listener extends FetchTask.Listener<CtrlRecord> {
    }

    public CtrlFetcher() {
        super("ctrl");
    }

    public void setListener(Listener listener) {
        super.setListener(listener);
    }

    @Override
    void put(JSONObject o, Map<String, CtrlRecord> map) throws Exception {
        CtrlRecord record = new CtrlRecord(o.getInt("ctrlId"), o.getLong("intervalTime"));
        map.put(String.valueOf(record.getCtrlId()), record);
    }
}
