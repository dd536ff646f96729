package com.galtenor.staticslio.bean;

import com.galtenor.staticslio.annotation.ColumnAlias;
import com.galtenor.staticslio.annotation.Table;

/**
 * A control from the statistics server: the requests stored under ctrlId are posted again every
 * intervalTime ms.
 */
@Table("ctrl_record")
public class CtrlRecord {
    @ColumnAlias("ctrlId") int ctrlId;
    @ColumnAlias("intervalTime") long intervalTime;

    public CtrlRecord() {
    }

    public CtrlRecord(int ctrlId, long intervalTime) {
        this.ctrlId = ctrlId;
        this.intervalTime = intervalTime;
    }

    public int getCtrlId() { return ctrlId; }
    public long getIntervalTime() { return intervalTime; }
}
