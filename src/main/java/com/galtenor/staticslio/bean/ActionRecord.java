package com.galtenor.staticslio.bean;

import com.galtenor.staticslio.annotation.ColumnAlias;
import com.galtenor.staticslio.annotation.Persistent;
import com.galtenor.staticslio.annotation.Table;

/**
 * An action (type 4000): a key with its values, count and last time, and the ad counters.
 */
@Table("action_record")
public class ActionRecord extends BaseRecord {
    @Persistent @ColumnAlias("funId") int funId;
    @Persistent @ColumnAlias("subId") int subId;
    @Persistent @ColumnAlias("recordKey") String key;
    @Persistent @ColumnAlias("mState") int mState;
    @ColumnAlias("recordCount") int count;
    @ColumnAlias("lastTime") long lastTime;
    @ColumnAlias("recordValue") String stringKey1;
    // Ad counters, checked by alias against the control flags of the record's channel.
    @ColumnAlias("showCnt") int showCnt;
    @ColumnAlias("clickCnt") int clickCnt;
    @ColumnAlias("askCnt") int askCnt;
    @ColumnAlias("askSuccCnt") int askSuccCnt;
    @ColumnAlias("downCnt") int downCnt;
    @ColumnAlias("downSuccCnt") int downSuccCnt;
    @ColumnAlias("installCnt") int installCnt;
    @ColumnAlias("installSuccCnt") int installSuccCnt;
    @ColumnAlias("launchCnt") int launchCnt;
    @ColumnAlias("deleteCnt") int deleteCnt;

    public ActionRecord() {
        super(4000);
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
