package com.galtenor.staticslio;

public class Constants {
    /** Record type of the device detail records; it matches none of the other types. */
    public static final int DETAIL_TYPE = 5000;
}
