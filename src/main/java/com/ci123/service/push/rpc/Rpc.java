/*
 * Builds requests for the push backend and interprets its replies. Each endpoint method puts the
 * app key, usually the client id, and its own fields into a map or JSONObject. send appends the
 * endpoint path to the base URL from init and posts the request through JsonHttp. A reply with ret
 * equal to 1 goes to ResultListener.onSuccess, any other reply goes to onFailed with its code and
 * msg, and transport and parse errors go to the ErrorListener. init must run before any send,
 * because it sets the base URL, the default error listener and the HTTP queue.
 */
package com.ci123.service.push.rpc;

import android.content.Context;

import com.ci123.service.push.Config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Rpc {

    private static final String LOG_TAG = "";

    private static Context mApplicationContext;

    private static String mServerUrl;
    /**
     * The three-argument send uses this when the caller gives no error listener, and it stays null
     * until init runs.
     */
    private static ErrorListener mDefaultErrorListener;

    /**
     * These are endpoint paths that send appends directly to the base URL, so a base ending in a
     * slash would give a double slash before sdk.
     */
    public static final String REGISTER = "/sdk/register.json";
    public static final String BIND_VENDOR = "/sdk/bindVendor.json";
    public static final String ARRIVAL = "/sdk/receipt/arrival.json";
    public static final String NOTIFICATION_OPEN = "/sdk/receipt/notification_open.json";
    public static final String BIND_ALIAS = "/sdk/alias/bind.json";
    public static final String UNBIND_ALIAS = "/sdk/alias/unbind.json";
    public static final String GET_TAG = "/sdk/tag/get_tag.json";
    public static final String SET_TAG = "/sdk/tag/add_tag.json";
    public static final String DELETE_TAG = "/sdk/tag/remove_tag.json";
    /**
     * Init.
     *
     * @param applicationContext the application context
     * @param baseUrl            the base url
     */
    public static void init(Context applicationContext, String baseUrl) {
        mApplicationContext = applicationContext;

        setServerUrl(baseUrl);

        mDefaultErrorListener = new ErrorListener() {

            private long mLastToastTime;

            @Override
            public void onError(Exception e) {
                long currnetTime = System.currentTimeMillis();
                if (currnetTime - mLastToastTime > 2000) {
                    mLastToastTime = currnetTime;
                }
            }
        };

        // Creates the shared Volley queue. Repeated init calls reuse the first queue, but the URL
        // and the default listener are replaced each time.
        JsonHttp.init(applicationContext);
    }

    private static void setServerUrl(String baseUrl) {
        mServerUrl = baseUrl;
    }

    /**
     * Send.
     *
     * @param resPath       the res path
     * @param data          the data
     * @param resultListener the result listener
     * @param errorListener the error listener
     */
    public static void send(String resPath, Map<String, String> data,
                            final ResultListener resultListener, final ErrorListener errorListener) {
        // Copies the map into a JSONObject so both overloads share one send path, and JsonHttp
        // later flattens it back into string form fields.
        JSONObject json;
        try {
            json = new JSONObject();
            for (String key : data.keySet()) {
                json.put(key, data.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If building the JSON fails, the request is dropped and neither listener is called.
            return;
        }
        send(resPath, json, resultListener, errorListener);
    }

    public static void send(String resPath, JSONObject data, final ResultListener listener) {
        send(resPath, data, listener, mDefaultErrorListener);
    }

    public static void send(String resPath, JSONObject data, final ResultListener resultListener,
                            final ErrorListener errorListener) {
        // The full URL is the base URL from init followed by resPath, for example the base plus
        // "/sdk/register.json" for registration.
        JsonHttp.post(mServerUrl + resPath, data, new JsonHttp.ResultListener() {
            @Override
            public void onResponse(JSONObject response) {
                // optInt returns 0 when ret is missing or not a number, so such replies count as
                // failures. In the same way, code falls back to 0 and msg falls back to an empty
                // string.
                if (response.optInt("ret") == 1) {
                    resultListener.onSuccess(response);
                } else {
                    int code = response.optInt("code");
                    String msg = response.optString("msg");
                    resultListener.onFailed(code, msg);
                }
            }

            @Override
            public void onError(Exception e) {
                // Covers both network errors from Volley and replies whose body is not valid JSON.
                errorListener.onError(e);
            }
        });

    }

    //注册设备: 设备ID, SIM ID, 系统名称, 系统版本
    public static void register(String phoneDeviceId, String phoneSimId, String osName, String osVersion,
                                ResultListener resultListener, ErrorListener errorListener) {
        // os_type is fixed to android and the other device fields are sent as given. A null value
        // is left out of the body, because a JSONObject put with a null value removes the key.
        Map<String, String> data = new HashMap<String, String>();

        data.put("appkey", Config.CI_SERVICE_APP_KEY);
        data.put("phone_device_id", phoneDeviceId);
        data.put("phone_sim_id", phoneSimId);
        data.put("os_type", "android");
        data.put("os_name", osName);
        data.put("os_version", osVersion);

        send(REGISTER, data, resultListener, errorListener);
    }

    //绑定厂商接口
    public static void bindVendor(String clientId, String vendorClientId, String vendor, ResultListener resultListener, ErrorListener errorListener) {
        Map<String, String> data = new HashMap<String, String>();

        data.put("appkey", Config.CI_SERVICE_APP_KEY);
        data.put("client_id", clientId);//LkId
        data.put("vendor_client_id", vendorClientId);//厂商Id
        data.put("vendor", vendor);//厂商标识

        send(BIND_VENDOR, data, resultListener, errorListener);
    }

    //推送到达
    public static void arrival(String clientId, String messageId, String vendor, long time,
                               ResultListener resultListener, ErrorListener errorListener) {
        Map<String, String> data = new HashMap<String, String>();

        data.put("appkey", Config.CI_SERVICE_APP_KEY);
        data.put("client_id", clientId);//LKid
        data.put("message_id", messageId);//messageId
        data.put("vendor", vendor);//Vendor厂商标识
        // time is sent as its decimal text, so a time of 1234 is sent as "1234".
        data.put("time", Long.toString(time));

        send(ARRIVAL, data, resultListener, errorListener);
    }

    //推送点击事件
    public static void notificationOpen(String clientId, String messageId, long time,
                                        ResultListener resultListener, ErrorListener errorListener) {
        Map<String, String> data = new HashMap<String, String>();

        data.put("appkey", Config.CI_SERVICE_APP_KEY);
        data.put("client_id", clientId);//LKid
        data.put("message_id", messageId);//messageId
        data.put("time", Long.toString(time));

        send(NOTIFICATION_OPEN, data, resultListener, errorListener);
    }

    //绑定alias
    public static void bindAlias(String clientId, String alias,
                                 ResultListener resultListener, ErrorListener errorListener) {
        Map<String, String> data = new HashMap<String, String>();

        data.put("appkey", Config.CI_SERVICE_APP_KEY);
        data.put("client_id", clientId);//LKid
        data.put("alias", alias);//Alias

        send(BIND_ALIAS, data, resultListener, errorListener);
    }

    //解绑alias
    public static void unBindAlias(String clientId,
                                   ResultListener resultListener, ErrorListener errorListener) {
        Map<String, String> data = new HashMap<String, String>();

        data.put("appkey", Config.CI_SERVICE_APP_KEY);
        // No alias is sent here; the app key and client id are the only fields.
        data.put("client_id", clientId);//LKid

        send(UNBIND_ALIAS, data, resultListener, errorListener);
    }

    /**
     * Set tags.
     *
     * @param clientId        the client id
     * @param jsonArrayString the tags
     * @param resultListener  the result listener
     * @param errorListener   the error listener
     */
    public static void setTags(String clientId, String jsonArrayString,
                               ResultListener resultListener, ErrorListener errorListener) {
        // The tags travel as one string field, not as a JSON array, because JsonHttp sends every
        // value as its text. A caller therefore gives a value such as ["a","b"] as that literal
        // string.
        JSONObject data = new JSONObject();
        try {
            data.put("appkey", Config.CI_SERVICE_APP_KEY);
            data.put("client_id", clientId);
            data.put("tag", jsonArrayString);
        } catch (Exception e) {
            // A failure here is only printed, and the request is still sent with whatever fields
            // were already added.
            e.printStackTrace();
        }
        send(SET_TAG, data, resultListener, errorListener);
    }

    /**
     * Delete tags.
     *
     * @param clientId        the client id
     * @param jsonArrayString the tags
     * @param resultListener  the result listener
     * @param errorListener   the error listener
     */
    public static void deleteTags(String clientId, String jsonArrayString,
                                  ResultListener resultListener, ErrorListener errorListener) {
        JSONObject data = new JSONObject();
        try {
            data.put("appkey", Config.CI_SERVICE_APP_KEY);
            data.put("client_id", clientId);
            data.put("tag", jsonArrayString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        send(DELETE_TAG, data, resultListener, errorListener);
    }

    /**
     * Get tags.
     *
     * @param clientId       the client id
     * @param resultListener the result listener
     * @param errorListener  the error listener
     */
    public static void getTags(String clientId,
                               ResultListener resultListener, ErrorListener errorListener) {
        JSONObject data = new JSONObject();
        try {
            data.put("appkey", Config.CI_SERVICE_APP_KEY);
            data.put("client_id", clientId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        send(GET_TAG, data, resultListener, errorListener);
    }



    /**
     * Receives replies that the server produced: onSuccess when ret is 1 and onFailed otherwise.
     * Requests that never get a parsable reply go to ErrorListener instead.
     */
    public static abstract class ResultListener {
        /**
         * On success.
         *
         * @param response the response
         */
        public abstract void onSuccess(JSONObject response);

        /**
         * On failed.
         *
         * @param code the code
         * @param msg  the msg
         */
        public abstract void onFailed(int code, String msg);
    }


    /**
     * Receives network and parse failures. The four-argument send overloads take it explicitly,
     * while the three-argument one uses the default from init.
     */
    public static abstract class ErrorListener {
        /**
         * On error.
         *
         * @param e the e
         */
        public abstract void onError(Exception e);
    }
}
