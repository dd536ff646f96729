/*
 * A process-wide entry point that pairs Retrofit calls with RxCache. The first getInstance call
 * builds the shared Retrofit client, a disk cache in the app's cache directory and the ApiService
 * proxy; later calls ignore their Context. Each fetch method builds a cache key from two query
 * values, creates the network Observable, and lets RxCache decide whether to serve the stored copy
 * or subscribe to the network.
 */
package com.mibelor.fortnite.retrofit;

import android.content.Context;

import io.reactivex.Observable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictDynamicKey;
import io.rx_cache2.Reply;
import io.rx_cache2.internal.RxCache;
import io.victoralbertos.jolyglot.GsonSpeaker;

import java.io.File;
import java.util.Map;

import retrofit2.Retrofit;

public class HttpManager {

    private static volatile HttpManager sInstance;
    private static Retrofit sRetrofit;
    private static CacheProvider sCacheProviders;
    private static ApiService sApiService;

    private HttpManager(Context context) {
        sRetrofit = RetrofitProvider.getInstance();
        File cacheDirectory = context.getCacheDir();
        sCacheProviders = new RxCache.Builder()
                .persistence(cacheDirectory, new GsonSpeaker())
                .using(CacheProvider.class);
        sApiService = sRetrofit.create(ApiService.class);
    }

    public static HttpManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HttpManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpManager(context);
                }
            }
        }
        return sInstance;
    }

    public Observable<Reply<ApiService.Json>> getResourceList(Map<String, String> queries, boolean isEvictCache) {
        // The two values are joined directly, so type "10" with page "2" gives the key "102".
        String key = queries.get("type") + queries.get("page");
        Observable<ApiService.Json> jsonObservable = sApiService.getResourceList(queries);
        // Passing true for isEvictCache drops the stored reply for this key, so the fresh network
        // result replaces it.
        return sCacheProviders.getResourceList(jsonObservable, new DynamicKey(key), new EvictDynamicKey(isEvictCache));
    }

    public Observable<Reply<ApiService.OperationInfo>> getOperationInfo(Map<String, String> queries, boolean isEvictCache) {
        String key = queries.get("pkg") + queries.get("vc");
        Observable<ApiService.OperationInfo> jsonObservable = sApiService.getOperationInfo(queries);
        return sCacheProviders.getOperationInfo(jsonObservable, new DynamicKey(key), new EvictDynamicKey(isEvictCache));
    }


}
