/*
 * Drives the main screen. It saves a game's icon and a JSON descriptor to external storage and
 * then launches or offers to download a companion app. It also posts a phone-number subscription,
 * clears or measures the cache, and loads operation info and the home resource list. Every method
 * casts the view to Context, so the AppInfoView must be a Context such as an Activity. Background
 * work runs on the io scheduler and view updates arrive on the main thread. Most flows pair a
 * showWarning call with dismissLoading in onComplete or onError.
 */
package com.mibelor.fortnite.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mibelor.fortnite.R;
import com.mibelor.fortnite.api.ApiModel;
import com.mibelor.fortnite.base.BasePresenter;
import com.mibelor.fortnite.contract.AppInfoView;
import com.mibelor.fortnite.util.AppInfo;
import com.mibelor.fortnite.util.AppUtils;
import com.mibelor.fortnite.util.CacheUtil;
import com.mibelor.fortnite.util.Constants;
import com.mibelor.fortnite.util.Downloader;
import com.mibelor.fortnite.util.FileUtil;
import com.mibelor.fortnite.util.Logger;
import com.mibelor.fortnite.util.NetworkUtils;
import com.mibelor.fortnite.retrofit.ApiService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rx_cache2.Reply;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainPresenter extends BasePresenter<AppInfoView> {


    public void processGameInfo(ApiService.Json gameInfo) {

        // All four fields are needed later: the icon to download, the name and package for the
        // file name and JSON, and the URL for the download dialog. If any one is empty, the method
        // does nothing.
        if(TextUtils.isEmpty(gameInfo.packageName)||TextUtils.isEmpty(gameInfo.icon)||TextUtils.isEmpty(gameInfo.gspaceUrl)||
                TextUtils.isEmpty(gameInfo.gameName)) return;

        Context context=(Context)getView();
        // Because subscribeOn(io) applies upstream, both map and doOnNext run on the io pool. That
        // is what lets the blocking Glide get() and the file writes run off the main thread.
        Observable.just(gameInfo.icon).map(new Function<String, String>() {
            @Override
            public String apply(@NonNull String icon) throws Exception {
                if(!TextUtils.isEmpty(icon)){
                    Logger.log("MainPresenter","map:"+icon);
                    JsonArray jsonArray=new JsonArray();
                    JsonObject jsonObject=new JsonObject();
                    jsonObject.addProperty("name",gameInfo.gameName);
                    // get() blocks until Glide has fetched the image into its cache.
                    // Integer.MIN_VALUE for width and height is Glide's original-size value, so
                    // the file is not resized.
                    File file=Glide.with(context).load(icon).downloadOnly(Integer.MIN_VALUE,Integer.MIN_VALUE).get();
                    File rootPath= Environment.getExternalStorageDirectory().getAbsoluteFile();
                    File targetDir=new File(rootPath,".assistant/icon");
                    if(!targetDir.exists()){
                        // The directories must exist before createNewFile, which throws an
                        // IOException if the parent is missing. Any such exception ends the stream
                        // in onError.
                        targetDir.mkdirs();
                    }
                    // Colons are stripped from the game name before it becomes part of the file
                    // name. For example, package "a.b" with name "X: Y" gives "a.b_X Y.png".
                    String gameName=gameInfo.gameName.replaceAll(":","");
                    String fileName=gameInfo.packageName+"_"+gameName+".png";
                    File targetFile=new File(targetDir,fileName);
                    if(!targetFile.exists()){
                        targetFile.createNewFile();
                    }
                    FileUtil.copyFile(file,targetFile);
                    jsonObject.addProperty("image",targetFile.getAbsolutePath());
                    jsonObject.addProperty("pkg",gameInfo.packageName);
                    jsonArray.add(jsonObject);
                    // The emitted value changes from the icon URL to a one-element JSON array, for
                    // example [{"name":"X: Y","image":"/…/.assistant/icon/a.b_X
                    // Y.png","pkg":"a.b"}].
                    icon=jsonArray.toString();
                }
                return icon;
            }

        }).doOnNext(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                File rootPath= Environment.getExternalStorageDirectory().getAbsoluteFile();
                File assistantFile=new File(rootPath,".assistant");
                if(!assistantFile.exists()){
                    assistantFile.mkdir();
                }
                // The JSON array from the map step is written to .assistant/.assistant.json,
                // beside the icon folder, before the main-thread observer sees the value.
                File jsonFile=new File(assistantFile,".assistant.json");
                if(!jsonFile.exists()){
                    jsonFile.createNewFile();
                }
                Logger.log("MainPresenter","file path:"+jsonFile.getAbsolutePath());
                FileUtil.writeStringToFile(context,result,jsonFile);
            }
        })

        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {


                    }

                    @Override
                    public void onNext(@NonNull String gameInfoStr) {
                        Logger.log("MainPresenter","onNext()"+gameInfoStr);

                        // The launch happens only after the icon and JSON file have been written.
                        // If the app with this package is missing, the user is offered a download
                        // of gspaceUrl instead.
                        if(AppUtils.isAppInstalled((Context) getView(),"com.mibelor.gspace")){

                            Intent intent=new Intent();
                            // NEW_TASK is set because the activity belongs to another app, and the
                            // launch may come from a non-Activity context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClassName("com.mibelor.gspace", Constants.GSPACE_ACTIVITY);
                            context.startActivity(intent);
                        }
                        else {
                            showDownloadDialog((Context)getView(),gameInfo.gspaceUrl);
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Any failure in the download, copy or write steps reaches here, and each
                        // one shows the same permission message to the user.
                        getView().showToast(context.getResources().getString(R.string.request_permission_message));
                        Logger.log("MainPresenter","onError()"+e.getCause());
                        Logger.log("MainPresenter","onError()"+e.getMessage());
                        Logger.log("MainPresenter","onError()"+e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                        Logger.log("MainPresenter","onComplete()");
                    }
                });

    }

    /**
     * Builds a two-button confirmation dialog. Cancel has no listener and only dismisses the
     * dialog. The confirm button checks, in this order, for network access, then for a non-empty
     * URL, and only then starts the Downloader.
     */
    protected void  showDownloadDialog(Context context,String url){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.download_tips));
        builder.setNegativeButton(context.getResources().getString(R.string.cancel),null);
        builder.setPositiveButton(context.getResources().getString(R.string.download_immediately), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no network, the user gets a toast. An empty URL returns without any
                // feedback.
                if(!NetworkUtils.isNetworkAvailable((Context)getView())){
                    Toast.makeText(context,context.getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                }
                else if(TextUtils.isEmpty(url)){
                    return;
                }
                else {
                    Toast.makeText(context,context.getResources().getString(R.string.start_download),Toast.LENGTH_SHORT).show();
                    Downloader downloader=new Downloader(context,context.getResources().getString(R.string.gspace));
                    downloader.download(url);
                }
            }
        });
        AlertDialog dialog=builder.create();
        // The no-title feature must be requested before the dialog builds its content during
        // show(), so this call has to come first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Mirrors FeedbackPresenter.submitFeedback but posts only the phone number through
     * postSubscription. On code 0 the server's message is shown as info; any other code, or a
     * failure, is shown as a subscribe error.
     */
    public void submitPhoneNumber(String number) {
        Logger.log("MainPresenter","number:"+number);
        getView().showWarning(((Context)getView()).getResources().getString(R.string.please_wait));
        Map<String,String> map=new HashMap<>();
        map.put("phoneNumber",number);
        ApiModel apiModel=new ApiModel();
        apiModel.postSubscription(map, new Observer<ApiService.Json>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ApiService.Json json) {
                handleResponse(json);
            }

            private void handleResponse(@NonNull ApiService.Json json) {
                if(json.code==0){
                    getView().showInfo(json.message);
                }
                else{
                    getView().showSubscribeError(json.message);
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                getView().showSubscribeError(e.getMessage());
                // onError replaces onComplete, so loading is dismissed here as well as in
                // onComplete.
                getView().dismissLoading();


            }

            @Override
            public void onComplete() {
                getView().dismissLoading();

            }
        });

    }

    public void clearCache() {
        getView().showWarning(((Context)getView()).getResources().getString(R.string.please_wait));

        // The work runs when the stream is subscribed to on the io pool. It waits one second,
        // clears the cache, then emits "0B" as the new size. An exception from either step goes to
        // onError.
        Observable<String> observable=Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {
                Thread.sleep(1000);
                CacheUtil.clearCache((Context)getView());
                e.onNext("0B");
                e.onComplete();
            }
        });
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull String result) {
                        // A successful clear produces two toasts: clear_success here, then
                        // clear_complete from onComplete.
                        showClearResult(result);


                    }

                    private void showClearResult(@NonNull String result) {
                        Logger.log("MainPresenter",result);
                        getView().showCacheSize(result);
                        getView().showToast(((Context)getView()).getResources().getString(R.string.clear_success));

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.log("MainPresenter",e.getMessage());
                        getView().dismissLoading();
                        getView().showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Logger.log("MainPresenter","onComplete()");
                        getView().showToast(((Context)getView()).getResources().getString(R.string.clear_complete));
                        getView().dismissLoading();
                    }
                });

    }

    public void loadCacheSize() {
        getView().showWarning(((Context)getView()).getResources().getString(R.string.please_wait));
        // After a one-second wait on the io pool, the cache size is read once and emitted three
        // times. The view's showCacheSize therefore receives the same string three times before
        // onComplete dismisses the loading warning.
        Observable<String> observable=Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {
                Thread.sleep(1000);
                String cacheSize= CacheUtil.getCacheSize((Context)getView());
                e.onNext(cacheSize);
                e.onNext(cacheSize);
                e.onNext(cacheSize);
                e.onComplete();
            }
        });
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull String cacheSize) {
                        showCacheSize(cacheSize);


                    }

                    private void showCacheSize(@NonNull String cacheSize) {
                        Logger.log("MainPresenter",cacheSize);
                        getView().showCacheSize(cacheSize);


                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        getView().dismissLoading();
                        getView().showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        getView().dismissLoading();
                    }
                });
    }



    public void loadOperationInfo() {
        // The query sends AppInfo's channel, package, version and sn values, each converted with
        // String.valueOf.
        AppInfo appInfo=  AppInfo.getInstance((Context)getView());
        Map<String,String>  map=new HashMap<>();
        map.put("mainCh",String.valueOf( appInfo.getMainChannel()));
        map.put("subCh",String.valueOf( appInfo.getSubChannel()));
        map.put("pkg",String.valueOf( appInfo.getPackageName()));
        Logger.log("MainPresenter","");
        map.put("versionCode",String.valueOf( appInfo.getVersionCode()));
        map.put("sn",String.valueOf( appInfo.getSn()));

        ApiModel apiModel=new ApiModel();
        apiModel.fetchOperationInfo(map, new Observer<ApiService.OperationInfo>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ApiService.OperationInfo info) {
                handleOperationInfo(info);


            }

            private void handleOperationInfo(@NonNull ApiService.OperationInfo info) {
                // Only a status that parses to 1 is forwarded. Any other value leaves the view
                // untouched, with no null callback and no toast.
                if(Integer.parseInt(info.status)==1){
                    getView().onOperationInfoLoaded(info);
                }


            }

            @Override
            public void onError(@NonNull Throwable e) {
                Logger.log("MainPresenter","getOperationInfo onError"+e.getMessage());
                // Passing null tells the view that no info is available. The toast then tells the
                // user whether the network is up (request failure) or down (check network).
                getView().onOperationInfoLoaded(null);
                if(NetworkUtils.isNetworkAvailable((Context)getView())){
                    getView().showToast(((Context)getView()).getResources().
                            getString(R.string.request_failure));
                }
                else {
                    getView().showToast(((Context)getView()).getResources().
                            getString(R.string.please_check_network));
                }

            }

            @Override
            public void onComplete() {
                Logger.log("MainPresenter","getOperationInfo onComplete");
            }
        });
    }

    /**
     * Asks for resources of type "3", page "0", with useCache true. This flow shows no loading
     * warning.
     */
    public void loadHomeResources() {

        Map<String,String> map=new HashMap<>();
        map.put("type",String.valueOf(3));
        map.put("page",String.valueOf(0));
        ApiModel model=new ApiModel();

        model.loadResourceList(map,true, new Observer<Reply<ApiService.Json>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.log("onSubscribe():"+d.toString());

            }

            @Override
            public void onNext(@NonNull Reply<ApiService.Json> jsonResponse) {
                handleJsonResponse(jsonResponse);
            }

            @Override
            public void onError(Throwable e) {
                // A failure hands null to the view, so onResourceLoaded must accept null.
                getView().onResourceLoaded(null);

            }

            @Override
            public void onComplete() {

            }

            private void  handleJsonResponse(@NonNull Reply<ApiService.Json> jsonResponse) {
                if(jsonResponse!=null){
                    ApiService.Json json=jsonResponse.getData();
                    Logger.log("MainPresenter","onNext():"+json.message+json.code);
                    // The payload is forwarded whatever its code. Checking whether the result is
                    // usable is left to the view.
                    getView().onResourceLoaded(json);
                }
            }
        });


    }
}
