package com.galtenor.staticslio.bean;

import com.galtenor.staticslio.annotation.ColumnAlias;
import com.galtenor.staticslio.annotation.Persistent;
import com.galtenor.staticslio.annotation.Table;

/**
 * Errors (type 4002): how many, the last time and their values.
 */
@Table("error_record")
public class ErrorRecord extends BaseRecord {
    @Persistent @ColumnAlias("funId") int funId;
    @Persistent @ColumnAlias("subId") int subId;
    @Persistent @ColumnAlias("mState") int mState;
    @ColumnAlias("recordCount") int count;
    @ColumnAlias("lastTime") long lastTime;
    @ColumnAlias("recordValue") String stringKey1;

    public ErrorRecord() {
        super(4002);
    }

    public int getState() { return mState; }
    public void setState(int state) { mState = state; }
    public int getFunId() { return funId; }
    public int getSubId() { return subId; }
    public int getCount() { return count; }
    public long getTime() { return lastTime; }
    public String getValue() { return stringKey1; }
}
