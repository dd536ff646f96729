package com.galtenor.staticslio.net;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the network tasks off the main thread: fetches once, posts every interval until cleared.
 */
public class Sender {
    private static Sender instance;
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private final List<Future<?>> advTasks = new ArrayList<Future<?>>();
    private final List<Future<?>> ctrlTasks = new ArrayList<Future<?>>();

    public static synchronized Sender getInstance(Context context) {
        if (instance == null) {
            instance = new Sender();
        }
        return instance;
    }

    public synchronized void add(Runnable task) {
        if (task instanceof PostTask) {
            long interval = ((PostTask) task).interval;
            Future<?> future = executor.scheduleAtFixedRate(task, interval, interval, TimeUnit.MILLISECONDS);
            (task instanceof AdvPost ? advTasks : ctrlTasks).add(future);
        } else {
            executor.execute(task);
        }
    }

    public synchronized void clearAdvTasks() {
        cancel(advTasks);
    }

    public synchronized void clearCtrlTasks() {
        cancel(ctrlTasks);
    }

    private static void cancel(List<Future<?>> tasks) {
        for (Future<?> task : tasks) {
            task.cancel(false);
        }
        tasks.clear();
    }

    /**
     * Sends body (a GET when it is null) to path under the statistics server, whose base URL is
     * the System property "staticslio.url", and gives the answer; any code but 200 throws.
     */
    public static String call(String path, String body) throws IOException {
        URL url = new URL(System.getProperty("staticslio.url", "https://stat.example/") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != 200) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            connection.disconnect();
        }
    }
}
