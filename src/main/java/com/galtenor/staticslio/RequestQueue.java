package com.galtenor.staticslio;

import com.galtenor.staticslio.bean.BaseRecord;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The records waiting to be posted, shared by the request loop and the ad loop.
 */
public class RequestQueue {
    private final ConcurrentLinkedQueue<BaseRecord> queue = new ConcurrentLinkedQueue<BaseRecord>();

    public void offer(BaseRecord record) {
        queue.offer(record);
    }

    /** The oldest record, or null when the queue is empty. */
    public BaseRecord poll() {
        return queue.poll();
    }
}
