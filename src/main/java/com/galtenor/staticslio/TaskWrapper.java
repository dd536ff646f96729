package com.galtenor.staticslio;

import com.galtenor.staticslio.util.CommonUtil;

/**
 * Runs a task on the executor and logs what it throws.
 */
public class TaskWrapper implements Runnable {
    private Runnable runnable;

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (Exception e) {
            CommonUtil.logError(e);
        }
    }
}
