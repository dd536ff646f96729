package com.galtenor.staticslio.bean;

import com.galtenor.staticslio.annotation.ColumnAlias;
import com.galtenor.staticslio.annotation.Persistent;
import com.galtenor.staticslio.annotation.Table;

/**
 * A report request (funId below 1000). Its posted data is its detail; ctrlId names the control
 * record whose scheduled post dispatches it again.
 */
@Table("request")
public class RequestRecord extends BaseRecord {
    @Persistent @ColumnAlias("requestId") String requestId;
    @ColumnAlias("funId") int funId;
    @ColumnAlias("ctrlId") String ctrlId;
    @ColumnAlias("detail") String detail;
    @ColumnAlias("minNetwork") public int minNetwork;
    @ColumnAlias("finished") public boolean finished;
    private int state;

    public RequestRecord() {
        super(0);
    }

    public RequestRecord(String requestId, int funId, String ctrlId, String detail) {
        this();
        this.requestId = requestId;
        this.funId = funId;
        this.ctrlId = ctrlId;
        this.detail = detail;
    }

    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getFunId() { return funId; }
    public int getSubId() { return 0; }
    public String getData() { return detail; }
}
