/*
 * RxCache provider methods that wrap a network Observable in a disk cache. The DynamicKey picks
 * the cache slot, and EvictDynamicKey(true) drops that slot's entry so the network is queried
 * again. Operation info is kept for 360 days, and resource lists for one day.
 */
package com.mibelor.fortnite.retrofit;

import io.reactivex.Observable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictDynamicKey;
import io.rx_cache2.LifeCache;
import io.rx_cache2.Reply;

import java.util.concurrent.TimeUnit;

public interface CacheProvider {

    @LifeCache(duration = 1, timeUnit = TimeUnit.DAYS)
    Observable<Reply<ApiService.Json>> getResourceList(Observable<ApiService.Json> repo, DynamicKey key,
                                                   EvictDynamicKey requestOption);

    @LifeCache(duration = 360, timeUnit = TimeUnit.DAYS)
    Observable<Reply<ApiService.OperationInfo>> getOperationInfo(Observable<ApiService.OperationInfo> repo, DynamicKey key,
                                                             EvictDynamicKey requestOption);

}
