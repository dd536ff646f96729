package com.galtenor.staticslio.net;

import com.galtenor.staticslio.util.CommonUtil;

/**
 * Posts a list of ids to the statistics server every interval ms; the server answers what to
 * upload now for them.
 */
abstract class PostTask implements Runnable {
    final long interval;
    private final String path;
    private final String ids;
    private final int index;

    PostTask(String path, long interval, String ids, int index) {
        this.path = path;
        this.interval = interval;
        this.ids = ids;
        this.index = index;
    }

    @Override
    public void run() {
        try {
            String result = Sender.call(path, "ids=" + ids + "&index=" + index).trim();
            if (result.length() > 0) {
                onResult(result);
            }
        } catch (Exception e) {
            CommonUtil.logError(e);
        }
    }

    abstract void onResult(String result);
}
