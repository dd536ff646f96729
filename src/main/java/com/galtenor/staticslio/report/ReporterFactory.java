package com.galtenor.staticslio.report;

import android.content.Context;

public class ReporterFactory {
    private static final Reporter REPORTER = new Reporter();

    public static Reporter getReporter(Context context) {
        return REPORTER;
    }
}
