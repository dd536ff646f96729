package com.mibelor.fortnite.retrofit;

import io.a.b_2;
import io.a.f;
import io.a.j;
import io.a.n;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * HttpManager builds the implementation. Each call takes the network observable plus the key and
 * option HttpManager derives from the request.
 */
public interface CacheProvider {

    @j(a = 1, b = TimeUnit.DAYS)
    Observable<n<ApiService.Json>> getResourceList(Observable<ApiService.Json> repo, b_2 key,
                                                   f requestOption);

    @j(a = 360, b = TimeUnit.DAYS)
    Observable<n<ApiService.OperationInfo>> getOperationInfo(Observable<ApiService.OperationInfo> repo, b_2 key,
                                                             f requestOption);

}
