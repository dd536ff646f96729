package com.galtenor.staticslio.bean;

import com.galtenor.staticslio.Constants;
import com.galtenor.staticslio.annotation.ColumnAlias;
import com.galtenor.staticslio.annotation.Persistent;
import com.galtenor.staticslio.annotation.Table;

/**
 * Device details (type Constants.DETAIL_TYPE) with a key, count, last time and values.
 */
@Table("detail_record")
public class DetailRecord extends BaseRecord {
    @Persistent @ColumnAlias("funId") int funId;
    @Persistent @ColumnAlias("subId") int subId;
    @Persistent @ColumnAlias("recordKey") String key;
    @Persistent @ColumnAlias("mState") int mState;
    @ColumnAlias("recordCount") int count;
    @ColumnAlias("lastTime") long lastTime;
    @ColumnAlias("recordValue") String stringKey1;
    // Device details, kept as text so that a merge overwrites them rather than adding them up.
    @ColumnAlias("imei") String imei;
    @ColumnAlias("imsi") String imsi;
    @ColumnAlias("mac") String mac;
    @ColumnAlias("androidId") String androidId;
    @ColumnAlias("screenWidth") String screenWidth;
    @ColumnAlias("screenHeight") String screenHeight;
    @ColumnAlias("density") String density;
    @ColumnAlias("cpuAbi") String cpuAbi;
    @ColumnAlias("totalMemory") String totalMemory;
    @ColumnAlias("totalStorage") String totalStorage;
    @ColumnAlias("networkType") String networkType;
    @ColumnAlias("operator") String operator;
    @ColumnAlias("country") String country;
    @ColumnAlias("timeZone") String timeZone;
    @ColumnAlias("sdkVersion") String sdkVersion;
    @ColumnAlias("netType") String netType;

    public DetailRecord() {
        super(Constants.DETAIL_TYPE);
    }

    public int getState() { return mState; }
    public void setState(int state) { mState = state; }
    public int getFunId() { return funId; }
    public int getSubId() { return subId; }
    public String getKey() { return key; }
    public int getCount() { return count; }
    public long getTime() { return lastTime; }
    public String getValue() { return stringKey1; }
    public String getImei() { return imei; }
    public String getImsi() { return imsi; }
    public String getMac() { return mac; }
    public String getAndroidId() { return androidId; }
    public String getScreenWidth() { return screenWidth; }
    public String getScreenHeight() { return screenHeight; }
    public String getDensity() { return density; }
    public String getCpuAbi() { return cpuAbi; }
    public String getTotalMemory() { return totalMemory; }
    public String getTotalStorage() { return totalStorage; }
    public String getNetworkType() { return networkType; }
    public String getOperator() { return operator; }
    public String getCountry() { return country; }
    public String getTimeZone() { return timeZone; }
    public String getSdkVersion() { return sdkVersion; }
    public String getNetType() { return netType; }
}
