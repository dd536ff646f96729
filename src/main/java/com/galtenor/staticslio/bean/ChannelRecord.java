package com.galtenor.staticslio.bean;

import com.galtenor.staticslio.annotation.ColumnAlias;
import com.galtenor.staticslio.annotation.Table;

/**
 * An ad control from the statistics server: the records of funId mainChId and subId subChId are
 * posted every intervalTime ms until expireTime; counterFlags picks the counter that makes them due.
 */
@Table("channel_record")
public class ChannelRecord {
    @ColumnAlias("channelId") int channelId;
    @ColumnAlias("mainChId") int mainChId;
    @ColumnAlias("subChId") int subChId;
    @ColumnAlias("intervalTime") long intervalTime;
    @ColumnAlias("expireTime") long expireTime;
    @ColumnAlias("counterFlags") int counterFlags;

    public ChannelRecord() {
    }

    public ChannelRecord(int channelId, int mainChId, int subChId, long intervalTime, long expireTime, int counterFlags) {
        this.channelId = channelId;
        this.mainChId = mainChId;
        this.subChId = subChId;
        this.intervalTime = intervalTime;
        this.expireTime = expireTime;
        this.counterFlags = counterFlags;
    }

    public int getChannelId() { return channelId; }
    public int getMainChId() { return mainChId; }
    public int getSubChId() { return subChId; }
    public long getIntervalTime() { return intervalTime; }
    public long getExpireTime() { return expireTime; }
    public int getCounterFlags() { return counterFlags; }
}
