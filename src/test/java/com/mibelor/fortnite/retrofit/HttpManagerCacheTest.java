package com.mibelor.fortnite.retrofit;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standin.Servers;
import standin.StandInServer;

/**
 * The response cache behind HttpManager, against the stand-in server. Each test first sets its
 * own key's state with one call, since HttpManager and its cache outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerCacheTest {

    private static final String PATH = "/assistantSources.php";

    private StandInServer server;
    private HttpManager manager;

    @Before
    public void setUp() {
        server = Servers.get();
        manager = HttpManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private ApiService.Json load(String type, String page, boolean evict) {
        Map<String, String> queries = new HashMap<>();
        queries.put("type", type);
        queries.put("page", page);
        queries.put("gameId", "1");
        return manager.getResourceList(queries, evict).blockingFirst().getData();
    }

    @Test
    public void listFetchedOnceIsServedFromDiskWithoutRequest() {
        load("1", "0", true);
        int hits = server.hits(PATH);

        ApiService.Json json = load("1", "0", false);

        assertEquals(hits, server.hits(PATH));
        assertEquals(4, json.result.resource.size());
        assertEquals("载具介绍", json.result.resource.get(0).title);
        assertEquals(server.url() + "gspace.apk", json.gameUrl);
    }

    @Test
    public void evictFetchesAgain() {
        load("2", "1", false);
        int hits = server.hits(PATH);

        ApiService.Json json = load("2", "1", true);

        assertEquals(hits + 1, server.hits(PATH));
        assertEquals(2, json.result.resource.size());
    }
}
