package com.galtenor.staticslio;

import com.galtenor.staticslio.net.Sender;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/** Test help: lets the SDK's singletons go between tests and waits for background work. */
public final class Sdk {

    private Sdk() {
    }

    /** Stops the manager's threads and scheduled posts, waits for their work, forgets the singletons. */
    public static void reset() throws Exception {
        Field field = StatisticsManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        StatisticsManager manager = (StatisticsManager) field.get(null);
        if (manager != null) {
            manager.statThread.quitSafely();
            manager.executor.shutdownNow();
            // the work under way ends before the next test's app takes the provider over
            manager.statThread.join(10000);
            manager.executor.awaitTermination(10, TimeUnit.SECONDS);
        }
        field.set(null, null);
        field = StatisticsReporter.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        CountDownLatch sent = new CountDownLatch(1);
        Sender.getInstance(null).add(sent::countDown);
        sent.await(10, TimeUnit.SECONDS);
        Sender.getInstance(null).clearAdvTasks();
        Sender.getInstance(null).clearCtrlTasks();
        Config.firstRun = false;
    }

    /** Waits at most 10 s for the condition. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(what, condition.call());
    }
}
