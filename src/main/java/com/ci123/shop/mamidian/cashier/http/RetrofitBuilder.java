/*
 * Builds the single Retrofit instance shared by uploads. It combines an OkHttp client carrying
 * RequestInterceptor and connection-failure retry, a Gson converter and an RxJava call adapter.
 * The synchronized method creates it on the first call and returns the cached instance afterwards.
 */
package com.ci123.shop.mamidian.cashier.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitBuilder {

    public static synchronized Retrofit buildRetrofit(ProgressRequestListener progressRequestListener) {
        if (requestRetrofit == null) {
            RequestInterceptor requestInterceptor = new RequestInterceptor(progressRequestListener);
            // Gson reads and writes dates in the pattern year-month-day hour:minute:second.
            Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(Response.class, new ResultJsonDeser()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            OkHttpClient okHttpClient = new OkHttpClient.Builder().
                    addInterceptor(requestInterceptor).retryOnConnectionFailure(true)
                    .build();
            requestRetrofit = new Retrofit.Builder().client(okHttpClient).baseUrl("http://api.shop.example/ ").
                    addConverterFactory(GsonConverterFactory.create(gson)).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
        }
        return requestRetrofit;
    }

    /**
     * Stays null until the first buildRetrofit call; the synchronized method keeps concurrent
     * first calls from building two instances.
     */
    private static Retrofit requestRetrofit = null;
}
