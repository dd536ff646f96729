package com.galtenor.staticslio.bean;

import com.galtenor.staticslio.annotation.ColumnAlias;
import com.galtenor.staticslio.annotation.Persistent;
import com.galtenor.staticslio.annotation.Table;

/**
 * Exits (type 4001): a key with its values, count and last time.
 */
@Table("exit_record")
public class ExitRecord extends BaseRecord {
    @Persistent @ColumnAlias("funId") int funId;
    @Persistent @ColumnAlias("subId") int subId;
    @Persistent @ColumnAlias("recordKey") String key;
    @Persistent @ColumnAlias("mState") int mState;
    @ColumnAlias("recordCount") int count;
    @ColumnAlias("lastTime") long lastTime;
    @ColumnAlias("recordValue") String stringKey1;

    public ExitRecord() {
        super(4001);
    }

    public int getState() { return mState; }
    public void setState(int state) { mState = state; }
    public int getFunId() { return funId; }
    public int getSubId() { return subId; }
    public String getKey() { return key; }
    public int getCount() { return count; }
    public long getTime() { return lastTime; }
    public String getValue() { return stringKey1; }
}
