package com.galtenor.staticslio;

public class Config {
    /** Set by a first-run report; the control fetch clears it 32 hours after first_run_time. */
    public static boolean firstRun = false;
    /** How long after the app's download its detail records count as due, in ms. */
    public static long lockWindow = 30 * 60 * 1000L;
}
