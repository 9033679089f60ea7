/*
 * Lazily builds one shared Retrofit instance for the voting server and exposes the MyService it
 * generates. Replies are parsed with Gson, and service methods can return RxJava types through the
 * call adapter.
 */
package com.cyvalor.mdn.api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the voting server.
 */
public class MyApi {

    /**
     * Retrofit requires a base URL ending in a slash; relative paths in MyService resolve against
     * it.
     */
    private static final String BASE_URL = "http://news.example/epaper/voting/";
    private static MyApi instance;
    private MyService service;

    private MyApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        service = retrofit.create(MyService.class);
    }

    /**
     * Synchronized so that two threads calling first at the same time still build only one client.
     */
    public static synchronized MyApi getInstance() {
        if (instance == null) {
            instance = new MyApi();
        }
        return instance;
    }

    public MyService getService() {
        return service;
    }
}
