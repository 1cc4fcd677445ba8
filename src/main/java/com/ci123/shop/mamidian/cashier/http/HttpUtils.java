/*
 * Uploads a list of files in one asynchronous request. The files become a multipart form body, the
 * shared Retrofit instance creates the upload service, and the call is enqueued so the callback
 * later gets the parsed BaseModel or the failure.
 */
package com.ci123.shop.mamidian.cashier.http;

import com.ci123.shop.mamidian.cashier.http.entity.BaseModel;

import java.io.File;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Callback;
import retrofit2.Retrofit;

public class HttpUtils {
    public static void upLoadFiles(List<File> files, ProgressRequestListener progressRequestListener, Callback<BaseModel> callback){
        MultipartBody multipartBody = MultiPartUtil.filesToMultipartBody(files);
        Retrofit retrofit = RetrofitBuilder.buildRetrofit(progressRequestListener);
        FileUploadService fileUploadService = retrofit.create(FileUploadService.class);
        fileUploadService.uploadFileWithRequestBody(multipartBody)
                .enqueue(callback);
    }



}
