/*
 * Coordinates push registration for the app. initCI prepares storage, config, the RPC endpoint and
 * the list of vendor channels, and registerPush then obtains a client id from the push server and
 * fans calls out to each vendor channel. Server replies arrive through Rpc listener callbacks,
 * which store state through DataInteract and report outcomes to the app as package-limited
 * broadcasts on Config.BROADCAST_ACTION_NAME. The static fields set in startRegister are shared
 * with PushReceiverHub, so startRegister should run before any broadcast is sent. Alias and tag
 * calls read the client id through mInstance, so getInstance must have created it first.
 */
package com.ci123.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import com.ci123.service.push.Db.CIDb;
import com.ci123.service.push.Db.DataInteract;
import com.ci123.service.push.Db.vo.VendorVO;
import com.ci123.service.push.rpc.Rpc;
import com.ci123.service.push.third_push.getui.GetuiPush;
import com.ci123.service.push.third_push.jpush.JPush;
import com.ci123.service.push.third_push.mipush.MiPush;
import com.ci123.service.push.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIPush implements IPush{
    /**
     * Set once initCI completes; PushReceiverHub checks it so it can run initCI lazily when a
     * vendor event arrives before the app has registered.
     */
    public static boolean isInited = false;
    public static Context mContext;
    public static Class mClass;
    /**
     * Registered just before each broadcast this package sends, and unregistered by CIPushReceiver
     * after it handles one.
     */
    public static BroadcastReceiver mBroadcastReceiver;
    /**
     * Vendor channels that have config, filled by initChannels; every forwarded IPush call goes to
     * each of them in list order.
     */
    private static ArrayList<IPush> mThirdPushChannels = new ArrayList<>();
    private static CIPush mInstance = null;
    /**
     * Guards initChannels so that repeated initCI calls, one per registerPush, do not add the same
     * channel twice.
     */
    private static boolean isChannelsInit = false;
    /**
     * Created lazily on first call; the instance methods below dereference mInstance, so this must
     * be called first.
     */
    public static CIPush getInstance() {
        if (mInstance == null) {
            mInstance = new CIPush();
        }
        return mInstance;
    }
    /**
     * Order matters: Rpc.init takes Config.CI_SERVICE_PUSH_SERVER, which stays empty until
     * Config.init fills it.
     */
    public static void initCI(Context context) {
        CIDb.init(context);
        Config.init(context);
        Rpc.init(context.getApplicationContext(),Config.CI_SERVICE_PUSH_SERVER);
        initChannels(context);
        isInited = true;
    }
    /**
     * Adds a channel only when DataInteract reports config for it; the check order fixes the order
     * in which channels receive forwarded calls.
     */
    private static void initChannels(Context mContext) {
        if (isChannelsInit == false) {
            isChannelsInit = true;
            if (DataInteract.xiaomiHasConfig(mContext)) {
                CIPush.mThirdPushChannels.add(MiPush.getInstance());
            }
            if (DataInteract.getuiHasConfig(mContext)) {
                CIPush.mThirdPushChannels.add(GetuiPush.getInstance());
            }
            if (DataInteract.jpushHasConfig(mContext)) {
                CIPush.mThirdPushChannels.add(JPush.getInstance());
            }
        }
    }
    /**
     * Stores the receiver, context and activity class in static fields for later broadcasts, then
     * starts registration.
     */
    public void startRegister(Context context, BroadcastReceiver broadcastReceiver, Class mainActivityClass) {
        CIPush.mBroadcastReceiver = broadcastReceiver;
        CIPush.mContext = context;
        CIPush.mClass = mainActivityClass;
        registerPush(context);
    }
    /**
     * Must follow startRegister, because it unregisters the receiver stored there.
     */
    public void endRegister(Context context) {
        context.unregisterReceiver(CIPush.mBroadcastReceiver);
    }
    @Override
    public void registerPush(Context mContext) {
        // Clearing the stored client id first makes getClientId return null until the server
        // answers, so alias and tag calls fail fast with an ACTION_FAILED broadcast in the
        // meantime.
        initCI(mContext);
        DataInteract.clearClientId();
        registerClientId(mContext);
        // drop stored message records older than three days
        DataInteract.deleteByDate(System.currentTimeMillis() - 259200000L);
        // Vendor channels register as soon as the server request has been started, not after it
        // returns.
        for (IPush channel : mThirdPushChannels) {
           channel.registerPush(mContext);
        }
    }
    @Override
    public String getClientId(final Context mContext) {
       return DataInteract.getClientId();
    }
    public static String getClientId() {
        return DataInteract.getClientId();
    }
    /**
     * Marks a registration as in flight by setting the not-connecting flag to false. Every outcome
     * below (success, failure, error or thrown exception) sets it back to true, and
     * PushReceiverHub starts a new registration only while it is true.
     */
    public static void registerClientId(final Context mContext) {
        final String deviceId = Util.getDeviceId(mContext);
        final String subscriberId = Util.getSubscriberId(mContext);
        DataInteract.setNotClientidConnecting(false);
        String androidId = Settings.System.getString(mContext.getContentResolver(), "android_id");
        try{
            Rpc.register(deviceId, androidId, Build.BRAND, Build.VERSION.RELEASE, new Rpc.ResultListener() {
                @Override
                public void onSuccess(JSONObject result) {
                    DataInteract.setNotClientidConnecting(true);
                    try{
                        // The client id is stored first, so a later parse error still leaves it
                        // set while alias, tags, clock offset and vendor binding are skipped.
                        final String clientId = result.getString("client_id");
                        DataInteract.setClientId(clientId);
                        final Object serverTime = result.get("server_time");
                        final String alias = result.getString("alias");
                        // An empty alias from the server keeps whatever alias is already stored
                        // locally.
                        if(!alias.isEmpty()){
                            DataInteract.setAlias(alias);
                        }
                        // Tags are replaced wholesale: the local set is cleared and refilled from
                        // the server's array.
                        DataInteract.clearTags();
                        final JSONArray tags = result.getJSONArray("tags");
                        final  ArrayList<String> tagList = new ArrayList<>();
                        for (int i = 0; i < tags.length(); i++) {
                            tagList.add(tags.getString(i));
                        }
                        DataInteract.setTag(tagList);
                        // Offset in seconds between the local and server clocks, later subtracted
                        // in PushReceiverHub; for example, local 1000 s and server_time 990 give
                        // 10. String.valueOf lets server_time be either a JSON number or a string.
                        Config.timedifference = (System.currentTimeMillis() / 1000) - Long.parseLong(String.valueOf(serverTime));
                        // Binds every vendor id stored so far, including ones that arrived before
                        // this client id existed.
                        for(VendorVO item : DataInteract.getVendorData()){
                            bindPush(mContext,clientId,item);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    DataInteract.setNotClientidConnecting(true);
                }
            }, new Rpc.ErrorListener() {
                @Override
                public void onError(Exception error) {
                    DataInteract.setNotClientidConnecting(true);
                    error.printStackTrace();
                }
            });
        }catch (Exception e){
            DataInteract.setNotClientidConnecting(true);
            e.printStackTrace();
        }
    }
    public static void bindPush(final Context mContext, final String clientId, VendorVO item) {
        Rpc.bindVendor(clientId, item.clientId, item.name, new Rpc.ResultListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // While the flag is set, the first successful bind sends the client id and clears
                // the flag; later binds send nothing until something sets it again.
                if(DataInteract.isHaveNotSendClient()) {
                    CIPushLog.i("clientid is " + clientId);
                    DataInteract.setHaveNotSendClient(false);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Config.BROADCAST_ACTION_NAME);
                    // Registered right before sending so that the app's receiver gets the
                    // broadcast; CIPushReceiver unregisters it after handling.
                    mContext.registerReceiver(CIPush.mBroadcastReceiver,filter);
                    Intent intent = new Intent();
                    intent.setAction(Config.BROADCAST_ACTION_NAME);
                    intent.putExtra(CIPushConsts.INTENT_TYPENAME, CIPushConsts.INTENT_TYPE_CLIENT_ID);
                    intent.putExtra(CIPushConsts.INTENT_CLIENT_ID, clientId);
                    // setPackage restricts delivery to this app.
                    intent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(intent);
                }
            }
            @Override
            public void onFailed(int errorCode, String errorMessage) {

            }
        }, new Rpc.ErrorListener() {
            @Override
            public void onError(Exception error) {
                error.printStackTrace();
            }
        });
    }
    @Override
    public void bindAlias(final Context mContext,final String alias,final String taskId) {
        // Fails at once with a broadcast when no client id or alias is present; otherwise the
        // stored alias changes only after the server confirms.
        if(mInstance.getClientId(mContext) == null || alias == null){
            sendResultBroadcast(mContext, CIPushConsts.INTENT_TYPE_BIND_ALIAS,alias, taskId, CIPushConsts.ACTION_FAILED);
            return;
        }
        Rpc.bindAlias(mInstance.getClientId(mContext), alias, new Rpc.ResultListener() {
            @Override
            public void onSuccess(JSONObject result) {
                DataInteract.setAlias(alias);
                sendResultBroadcast(mContext, CIPushConsts.INTENT_TYPE_BIND_ALIAS, alias, taskId, CIPushConsts.ACTION_SUCCESS);
            }
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                sendResultBroadcast(mContext, CIPushConsts.INTENT_TYPE_BIND_ALIAS, alias, taskId, CIPushConsts.ACTION_FAILED);
            }
        }, new Rpc.ErrorListener() {
            @Override
            public void onError(Exception error) {
                sendResultBroadcast(mContext, CIPushConsts.INTENT_TYPE_BIND_ALIAS, alias, taskId, CIPushConsts.ACTION_FAILED);
                error.printStackTrace();
            }
        });
        // Vendor channels get the alias right after the server request starts, whatever its
        // outcome.
        for (IPush channel : mThirdPushChannels) {
            channel.bindAlias(mContext, alias, taskId);
        }
    }
    @Override
    public void unbindAlias(final Context mContext,final String taskId) {
        // The alias is read before the request so that the result broadcast names the alias being
        // removed, even after clearAlias empties it.
        final String alias = DataInteract.getAlias();
        if(mInstance.getClientId(mContext) == null){
            sendResultBroadcast(mContext, CIPushConsts.INTENT_TYPE_UNBIND_ALIAS,alias, taskId, CIPushConsts.ACTION_FAILED);
            return;
        }
        // Vendor channels unbind before the server request is made, regardless of its result.
        for (IPush channel : mThirdPushChannels) {
            channel.unbindAlias(mContext, taskId);
        }
        Rpc.unBindAlias(DataInteract.getClientId(), new Rpc.ResultListener() {
            @Override
            public void onSuccess(JSONObject result) {
                DataInteract.clearAlias();
                sendResultBroadcast(mContext, CIPushConsts.INTENT_TYPE_UNBIND_ALIAS,alias, taskId, CIPushConsts.ACTION_SUCCESS);
            }
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                sendResultBroadcast(mContext, CIPushConsts.INTENT_TYPE_UNBIND_ALIAS,alias, taskId, CIPushConsts.ACTION_FAILED);
            }
        }, new Rpc.ErrorListener() {
            @Override
            public void onError(Exception error) {
                sendResultBroadcast(mContext, CIPushConsts.INTENT_TYPE_UNBIND_ALIAS,alias, taskId, CIPushConsts.ACTION_FAILED);
                error.printStackTrace();
            }
        });
    }
    public static String getAlias() {
        return DataInteract.getAlias();
    }
    /**
     * Stores the tag locally only after the server reports success; each outcome, including a
     * missing client id, ends in one INTENT_TYPE_TAG broadcast carrying the tag and taskId.
     */
    public void setTag(final Context mContext,final String tag,final String taskId) {
        if(mInstance.getClientId(mContext) == null){
            sendResultBroadcast(mContext, CIPushConsts.INTENT_TYPE_TAG,tag, taskId, CIPushConsts.ACTION_FAILED);
            return;
        }
        Rpc.setTags(mInstance.getClientId(mContext), tag, new Rpc.ResultListener() {
            @Override
            public void onSuccess(JSONObject result) {
                DataInteract.setTag(tag);
                sendResultBroadcast(mContext, CIPushConsts.INTENT_TYPE_TAG,tag, taskId, CIPushConsts.ACTION_SUCCESS);
            }
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                sendResultBroadcast(mContext, CIPushConsts.INTENT_TYPE_TAG,tag, taskId, CIPushConsts.ACTION_FAILED);
            }
        }, new Rpc.ErrorListener() {
            @Override
            public void onError(Exception error) {
                sendResultBroadcast(mContext, CIPushConsts.INTENT_TYPE_TAG,tag, taskId, CIPushConsts.ACTION_FAILED);
                error.printStackTrace();
            }
        });
    }
    /**
     * Follows the same flow as setTag; the local tag is removed only after the server confirms,
     * right after the success broadcast is sent.
     */
    public void deleteTags(final Context mContext,final String tag, final String taskId) {
        if(mInstance.getClientId(mContext) == null){
            sendResultBroadcast(mContext, CIPushConsts.INTENT_TYPE_DELETE_TAG,tag, taskId, CIPushConsts.ACTION_FAILED);
            return;
        }
        Rpc.deleteTags(mInstance.getClientId(mContext), tag, new Rpc.ResultListener() {
            @Override
            public void onSuccess(JSONObject result) {
                sendResultBroadcast(mContext, CIPushConsts.INTENT_TYPE_DELETE_TAG,tag, taskId, CIPushConsts.ACTION_SUCCESS);
                DataInteract.deleteTag(tag);
            }
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                sendResultBroadcast(mContext, CIPushConsts.INTENT_TYPE_DELETE_TAG,tag, taskId, CIPushConsts.ACTION_FAILED);
            }
        }, new Rpc.ErrorListener() {
            @Override
            public void onError(Exception error) {
                sendResultBroadcast(mContext, CIPushConsts.INTENT_TYPE_DELETE_TAG,tag, taskId, CIPushConsts.ACTION_FAILED);
            }
        });
    }
    /**
     * Returns an empty list when no client id is stored, and otherwise the tags saved by
     * registration and setTag.
     */
    public ArrayList<String> getTags(Context mContext) {
        ArrayList<String>tags = new ArrayList<>();
        if(mInstance.getClientId(mContext) == null){
            return tags;
        }
        return DataInteract.getTag();
    }
    /**
     * Packs one result: the type, the taskId under INTENT_USER_DIY_MESSAGE, the alias or tag under
     * INTENT_MESSAGE, ACTION_SUCCESS (0) or ACTION_FAILED (1), and the app key for identity.
     */
    private void sendResultBroadcast(Context mContext,String type,String message, String taskId, int result) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Config.BROADCAST_ACTION_NAME);
        mContext.registerReceiver(CIPush.mBroadcastReceiver,filter);
        Intent intent = new Intent(Config.BROADCAST_ACTION_NAME);
        intent.putExtra(CIPushConsts.INTENT_APP_KEY_FOR_IDENTITY, Config.CI_SERVICE_APP_KEY);
        intent.putExtra(CIPushConsts.INTENT_TYPENAME,type);
        intent.putExtra(CIPushConsts.INTENT_USER_DIY_MESSAGE,taskId);
        intent.putExtra(CIPushConsts.INTENT_MESSAGE, message);
        intent.putExtra(CIPushConsts.INTENT_ACTION_RESULT, result);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
    public static String getBroadcastAction() {
        return Config.BROADCAST_ACTION_NAME;
    }

    /**
     * Forwards only to vendor channels; nothing is sent to the push server.
     */
    @Override
    public void stopPush(Context mContext) {
        for (IPush channel : mThirdPushChannels) {
            channel.stopPush(mContext);
        }
    }
    /**
     * Forwards the same way as stopPush, to vendor channels only.
     */
    @Override
    public void resumePush(Context mContext) {
        for (IPush channel : mThirdPushChannels) {
            channel.resumePush(mContext);
        }
    }
}
