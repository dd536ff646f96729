/*
 * Lazily builds one shared Retrofit instance using double-checked locking. The base URL comes from
 * a system property, with a built-in default, and responses are parsed with Gson. Both the RxJava
 * 1 and RxJava 2 call adapters are registered; Retrofit asks them in order, so the second one
 * serves RxJava 2 return types such as ApiService's.
 */
package com.mibelor.fortnite.retrofit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {

    private static Retrofit sInstance;

    private RetrofitProvider(){}

    public static Retrofit getInstance(){
        if (sInstance == null){
            synchronized (RetrofitProvider.class){
                if (sInstance == null){
                    sInstance = new Retrofit.Builder()
                            .baseUrl(System.getProperty("fortnite.api.url", "https://api.example/"))
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                }
            }
        }
        return sInstance;
    }

}
