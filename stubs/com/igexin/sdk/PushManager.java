package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Getui's PushManager. It connects to no Getui server; it keeps the state the calls
 * set and logs each call under the tag "PushManager". A run plays Getui by calling the app's
 * GetuiIntentService callbacks.
 */
public class PushManager {
    private static final String TAG = "PushManager";
    private static PushManager mInstance;
    private Class mServiceClass;
    private Class mIntentServiceClass;
    private String mAlias;
    private boolean mPushOn = false;

    public static synchronized PushManager getInstance() {
        if (mInstance == null) {
            mInstance = new PushManager();
        }
        return mInstance;
    }

    public void initialize(Context context, Class serviceClass) {
        mServiceClass = serviceClass;
        mPushOn = true;
        Log.i(TAG, "initialize " + serviceClass.getName());
    }

    public void registerPushIntentService(Context context, Class intentServiceClass) {
        mIntentServiceClass = intentServiceClass;
        Log.i(TAG, "registerPushIntentService " + intentServiceClass.getName());
    }

    /** Getui hands out a client id only from its server, which is not here. */
    public String getClientid(Context context) {
        return null;
    }

    public boolean bindAlias(Context context, String alias) {
        if (mServiceClass == null) {
            return false;
        }
        mAlias = alias;
        Log.i(TAG, "bindAlias " + alias);
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (mServiceClass == null || alias == null || !alias.equals(mAlias)) {
            return false;
        }
        mAlias = null;
        Log.i(TAG, "unBindAlias " + alias);
        return true;
    }

    public void stopService(Context context) {
        mPushOn = false;
        Log.i(TAG, "stopService");
    }

    public void turnOnPush(Context context) {
        mPushOn = true;
        Log.i(TAG, "turnOnPush");
    }
}
