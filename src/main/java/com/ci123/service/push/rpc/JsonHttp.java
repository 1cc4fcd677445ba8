/*
 * Sends HTTP POST requests through one shared Volley queue and hands parsed JSON replies back
 * through a ResultListener. init must be called first, since post adds each request to the queue
 * created there. A JSONObject body is flattened by jsonToMap into string form parameters, which
 * Volley sends through getParams. The reply text is parsed into a JSONObject before it reaches the
 * caller, and parse failures and network errors both arrive at onError.
 */
package com.ci123.service.push.rpc;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonHttp {

    private static RequestQueue mRequestQueue;
    /**
     * Guards init so that later calls keep the first queue and ignore their context.
     */
    private static boolean mInitialized = false;

    public static void init(Context context) {
        if (mInitialized) {
            return;
        }
        mInitialized = true;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static void post(String url, JSONObject data, final ResultListener resultListener) {
        post(url, jsonToMap(data), resultListener);
    }

    public static void post(String url, final Map<String, String> data,
                            final ResultListener resultListener) {

        StringRequest jr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);
                        } catch (Exception e) {
                            e.printStackTrace();

                            // After a parse failure json stays null, so the listener gets onError
                            // only and never onResponse as well.
                            resultListener.onError(e);
                        }

                        if (json != null) {
                            resultListener.onResponse(json);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                resultListener.onError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return data;
            }
        };

        // The policy is a 5000 ms timeout, zero retries and a backoff multiplier of 1.0, so each
        // request is tried once and fails if no reply comes within five seconds.
        jr.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        mRequestQueue.add(jr);
    }

    private static Map<String, String> jsonToMap(JSONObject json) {
        Map<String, String> data = new HashMap<String, String>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object value = json.opt(key);

            // Values become their toString text, so the number 42 is sent as "42" and a nested
            // object is sent as its JSON text.
            if (value != null) {
                data.put(key, value.toString());
            }
        }

        return data;
    }

    public static abstract class ResultListener {

        public abstract void onResponse(JSONObject response);

        public abstract void onError(Exception e);
    }

}
