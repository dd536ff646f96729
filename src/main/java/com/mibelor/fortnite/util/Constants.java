package com.mibelor.fortnite.util;

public class Constants {
    /** Activity started in the gspace app (package "com.mibelor.gspace"). */
    public static final String GSPACE_ACTIVITY = "com.mibelor.gspace.MainActivity";
    /**
     * Start of a Retrofit HttpException message for a 5xx reply, e.g. "HTTP 500 Internal Server
     * Error"; messages holding it are shown as the service error text.
     */
    public static final String SERVER_ERROR_FLAG = "HTTP 5";
}
