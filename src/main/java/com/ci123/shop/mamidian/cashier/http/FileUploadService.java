/*
 * Retrofit declarations for image uploads, both sending a POST to upload/pic/ relative to the
 * Retrofit base URL.
 */
package com.ci123.shop.mamidian.cashier.http;

import com.ci123.shop.mamidian.cashier.http.entity.BaseModel;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;

public interface FileUploadService {

    @Streaming
    @POST("upload/pic/")
    Call<BaseModel> uploadFileWithRequestBody(@Body MultipartBody body);

    /**
     * Sends the parts as a multipart request and parses the reply into BaseResponse<String>,
     * unlike the BaseModel reply of the prebuilt-body method.
     */
    @Streaming
    @Multipart
    @POST("upload/pic/")
    Call<BaseResponse<String>> uploadFilesWithParts(@Part List<MultipartBody.Part> parts);
}
