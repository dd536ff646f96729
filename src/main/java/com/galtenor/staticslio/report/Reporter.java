package com.galtenor.staticslio.report;

import com.galtenor.staticslio.bean.BaseRecord;
import com.galtenor.staticslio.net.Sender;
import com.galtenor.staticslio.util.CommonUtil;

/**
 * Posts a record's data to the statistics server; the record is in state 3 once the server has
 * it and keeps its state otherwise.
 */
public class Reporter {

    public void report(BaseRecord record) {
        try {
            Sender.call("report", record.getData());
            record.setState(3);
        } catch (Exception e) {
            CommonUtil.logError(e);
        }
    }
}
