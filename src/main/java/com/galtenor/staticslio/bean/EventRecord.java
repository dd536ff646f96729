package com.galtenor.staticslio.bean;

import com.galtenor.staticslio.annotation.ColumnAlias;
import com.galtenor.staticslio.annotation.Persistent;
import com.galtenor.staticslio.annotation.Table;

/**
 * An event (type 3000): a key, its values joined by commas and the last time.
 */
@Table("event_record")
public class EventRecord extends BaseRecord {
    @Persistent @ColumnAlias("funId") int funId;
    @Persistent @ColumnAlias("subId") int subId;
    @Persistent @ColumnAlias("recordKey") String key;
    @Persistent @ColumnAlias("mState") int mState;
    @ColumnAlias("lastTime") long lastTime;
    @ColumnAlias("recordValue") String stringKey1;

    public EventRecord() {
        super(3000);
    }

    public int getState() { return mState; }
    public void setState(int state) { mState = state; }
    public int getFunId() { return funId; }
    public int getSubId() { return subId; }
    public String getKey() { return key; }
    public long getTime() { return lastTime; }
    public String getValue() { return stringKey1; }
}
