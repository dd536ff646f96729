/*
 * Wraps the app's network calls as RxJava streams. Each method builds a request from a string map,
 * runs it on the io scheduler and hands the result to the caller's Observer on the Android main
 * thread. The two POST calls send the map as a JSON body. The resource-list and operation-info
 * calls pass it on as a query map.
 */
package com.mibelor.fortnite.api;

import com.mibelor.fortnite.App;
import com.mibelor.fortnite.util.Logger;
import com.mibelor.fortnite.retrofit.ApiService;
import com.mibelor.fortnite.retrofit.HttpManager;
import com.mibelor.fortnite.retrofit.RetrofitProvider;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rx_cache2.Reply;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ApiModel {

    public ApiModel() {
    }


    public void loadResourceList(Map<String, String> queryMap, boolean useCache,
                                 Observer<Reply<ApiService.Json>> jsonObserver) {
        // This writes into the caller's map, not a copy, so the caller's map carries gameId "1"
        // afterwards and any earlier gameId entry is overwritten.
        queryMap.put("gameId", "1");
        // subscribeOn runs the request on the io pool and observeOn brings every callback back to
        // the main thread, so observers may touch views directly. useCache is passed through to
        // HttpManager unchanged.
        HttpManager.getInstance(App.getContext()).getResourceList(queryMap, useCache)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonObserver);
    }

    public void submitFeedback(Map<String, String> queryMap, Observer<ApiService.Json> jsonObserver) {
        queryMap.put("gameId", "1");
        Logger.log("ApiModel","s===================" + new Gson().toJson(queryMap));

        // Gson serializes the flat map to a JSON object such as
        // {"content":"hi","phoneNumber":"123","gameId":"1"}.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new Gson().toJson(queryMap));

        RetrofitProvider.getInstance().create(ApiService.class).postFeedback(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonObserver);
    }

    public void postSubscription(Map<String, String> queryMap, Observer<ApiService.Json> jsonObserver) {
        queryMap.put("gameId", "1");
        Logger.log("ApiModel","s1===================" + new Gson().toJson(queryMap));

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new Gson().toJson(queryMap));

        RetrofitProvider.getInstance().create(ApiService.class).postSubscribe(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonObserver);
    }

    /**
     * Unlike the other three calls, the map is sent exactly as given, with no gameId added.
     */
    public void fetchOperationInfo(Map<String, String> queryMap, Observer<ApiService.OperationInfo> operationObserver) {
        RetrofitProvider.getInstance().create(ApiService.class).getOperationInfo(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(operationObserver);
    }
}
