package com.galtenor.staticslio.bean;

/**
 * A record to post. The stored columns are declared on each subclass, as the DAOs read only a
 * bean's own fields; the retry count and the posted data live here and are not stored.
 * States: 0 normal, 1 posting, 2 post failed, 3 posted.
 */
public abstract class BaseRecord {
    private final int recordType;
    private int retryCount;
    private String data;

    protected BaseRecord(int recordType) {
        this.recordType = recordType;
    }

    public abstract int getState();

    public abstract void setState(int state);

    public abstract int getFunId();

    public abstract int getSubId();

    public int getRecordType() {
        return recordType;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
