/*
 * Sends the user's feedback text and phone number through ApiModel and reports the outcome to a
 * FeedbackView. A loading warning is shown first and is dismissed on either terminal event. A
 * reply with code 0 counts as success, and any other code shows the server's message as an error.
 */
package com.mibelor.fortnite.presenter;

import android.content.Context;

import com.mibelor.fortnite.R;
import com.mibelor.fortnite.api.ApiModel;
import com.mibelor.fortnite.base.BasePresenter;
import com.mibelor.fortnite.contract.FeedbackView;
import com.mibelor.fortnite.util.Logger;
import com.mibelor.fortnite.retrofit.ApiService;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class FeedbackPresenter extends BasePresenter<FeedbackView> {


    public void submitFeedback(String msg,String number){
        Logger.log("FeedbackPresenter","msg :"+msg+"  number:"+number);
        // The view must also be a Context, such as an Activity, because the cast is needed to read
        // string resources.
        getView().showWarning(((Context)getView()).getResources().getString(R.string.please_wait));
        Map<String,String> map=new HashMap<>();
        map.put("content",msg);
        map.put("phoneNumber",number);
        ApiModel apiModel=new ApiModel();
        apiModel.submitFeedback(map, new Observer<ApiService.Json>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ApiService.Json json) {
                handleResponse(json);
            }

            private void handleResponse(@NonNull ApiService.Json json) {
                // On success, dismissLoading comes later from onComplete, since RxJava delivers
                // onComplete only after onNext and never together with onError.
                if(json.code==0){
                    getView().onFeedbackSuccess();
                }
                else{
                    getView().showFeedbackError(json.message);
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                // onError ends the stream without onComplete, so loading is dismissed here as
                // well.
                getView().showFeedbackError(e.getMessage());
                getView().dismissLoading();


            }

            @Override
            public void onComplete() {
                getView().dismissLoading();

            }
        });


    }
}
