/*
 * Callbacks a presenter uses to give an app-info screen its loaded resource and operation data,
 * subscribe errors, cache-size text and info messages.
 */
package com.mibelor.fortnite.contract;

import com.mibelor.fortnite.base.MvpView;
import com.mibelor.fortnite.retrofit.ApiService;

public interface AppInfoView extends MvpView {

    void onResourceLoaded(ApiService.Json json);

    void onOperationInfoLoaded(ApiService.OperationInfo operationInfo);

    void showSubscribeError(String message);

    void showCacheSize(String message);

    void showInfo(String message);

}
