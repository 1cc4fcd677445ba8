/*
 * Turns files into multipart form data for the upload endpoints, one part per file. Each part uses
 * the form field name file and the file's own name as its filename. Its MIME type comes from
 * MediaFile's lookup on the path, or DEFAULT_MIME_TYPE when that lookup returns null.
 */
package com.ci123.shop.mamidian.cashier.http;

import com.ci123.shop.mamidian.cashier.util.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Description:用来转换成MultiBodyPart<br>
 */
public class MultiPartUtil {

    public static String DEFAULT_MIME_TYPE = "image/png";

    public static MultipartBody filesToMultipartBody(List<File> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        for (File file : files) {
            MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(file.getPath());
            RequestBody requestBody = RequestBody.create(MediaType.parse(mediaFileType == null ? DEFAULT_MIME_TYPE : mediaFileType.mimeType), file);
            builder.addFormDataPart("file", file.getName(), requestBody);
        }
        // FORM makes the body multipart/form-data instead of the builder's default
        // multipart/mixed. build throws IllegalStateException when files is empty, because no part
        // was added.
        builder.setType(MultipartBody.FORM);
        MultipartBody multipartBody = builder.build();
        return multipartBody;
    }

    public static List<MultipartBody.Part> filesToMultipartBodyParts(List<File> files) {
        // Unlike the body builder above, an empty input simply yields an empty list.
        List<MultipartBody.Part> parts = new ArrayList<>(files.size());
        for (File file : files) {
            MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(file.getPath());
            RequestBody requestBody = RequestBody.create(MediaType.parse(mediaFileType == null ? DEFAULT_MIME_TYPE : mediaFileType.mimeType), file);
            parts.add(MultipartBody.Part.createFormData("file", file.getName(), requestBody));
        }

        return parts;
    }
}
