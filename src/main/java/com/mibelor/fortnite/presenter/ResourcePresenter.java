/*
 * Loads one page of resources of a given type through ApiModel and passes the list to a
 * ResourceListView. The mode argument decides how progress and failure are shown. With mode 3, a
 * loading warning is shown, errors go to showError and onComplete dismisses loading. With any
 * other mode, every failure or empty result is reported as onResourcesLoaded(null).
 */
package com.mibelor.fortnite.presenter;

import com.mibelor.fortnite.api.ApiModel;
import com.mibelor.fortnite.base.BasePresenter;
import com.mibelor.fortnite.contract.ResourceListView;
import com.mibelor.fortnite.util.Logger;
import com.mibelor.fortnite.retrofit.ApiService;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.rx_cache2.Reply;

import java.util.HashMap;
import java.util.Map;

public class ResourcePresenter extends BasePresenter<ResourceListView> {


    public void loadResourcePage(final int mode, String type, int page, boolean useCache){
        Map<String,String> map=new HashMap<>();
        map.put("type",type);
        map.put("page",String.valueOf(page));
        // Only mode 3 shows a warning, so only mode 3 dismisses one in onComplete.
        if(mode==3){
            getView().showWarning("加载中...");
        }
        ApiModel model=new ApiModel();
        model.loadResourceList(map,useCache, new Observer<Reply<ApiService.Json>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.log("onSubscribe():"+d.toString());

            }

            @Override
            public void onNext(@NonNull Reply<ApiService.Json> jsonResponse) {
                handleResourceResult(jsonResponse);
            }

            @Override
            public void onError(Throwable e) {
                if(mode==3){
                    getView().showError(e.getMessage());
                }
                else {
                    getView().onResourcesLoaded(null);
                }
            }

            @Override
            public void onComplete() {
                if(mode==3){
                    getView().dismissLoading();
                }

            }

            private void handleResourceResult(@NonNull Reply<ApiService.Json> jsonResponse) {
                if(jsonResponse!=null){
                    ApiService.Json json=jsonResponse.getData();
                    Logger.log("ResourcePresenter","onNext():"+json.message+json.code);
                    // Success requires code 0, a non-null result, and a non-null, non-empty
                    // resource list. For example, code 0 with an empty list is still treated as a
                    // failure.
                    if(json.code==0&&json.result!=null&&json.result.resource!=null&&json.result.resource.size()>0){
                        getView().onResourcesLoaded(json.result.resource);

                    }
                    else {
                        if(mode==3){
                            // In mode 3, the server's message is shown, even when the code was 0
                            // and only the list was missing or empty.
                            getView().showError(json.message);
                        }
                        else {
                            getView().onResourcesLoaded(null);
                        }
                    }
                }
            }
        });

    }
}
