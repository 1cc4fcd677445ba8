/*
 * Gson deserializer that parses any JSON element into a BaseModel with a fresh default Gson. It
 * ignores typeOfT and context, so adapters registered on the outer Gson do not apply inside it.
 */
package com.ci123.shop.mamidian.cashier.http;

import com.ci123.shop.mamidian.cashier.http.entity.BaseModel;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ResultJsonDeser implements JsonDeserializer<BaseModel> {
    @Override
    public BaseModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Gson gson = new Gson();
        BaseModel model = gson.fromJson(json, BaseModel.class);
        return model;
    }
}
