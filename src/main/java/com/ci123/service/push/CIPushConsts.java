/*
 * Shared keys and values for the broadcasts between CIPush, PushReceiverHub and CIPushReceiver:
 * result codes, channel names, notification actions, the values of the type extra and the extra
 * keys.
 */
package com.ci123.service.push;

public class CIPushConsts {

    /**
     * Carried under INTENT_ACTION_RESULT; CIPushReceiver treats a missing result as ACTION_FAILED.
     */
    public static final int ACTION_SUCCESS = 0;
    public static final int ACTION_FAILED = 1;
    public static final String PUSH_CHANNEL_MIPUSH = "mipush";
    public static final String PUSH_CHANNEL_GETUI = "getui";
    public static final String PUSH_CHANNEL_JIGUANG = "jpush";

    public static final int NOTIFICATION_ACTION_LAUNCH_APP = 0;
    public static final int NOTIFICATION_ACTION_OPEN_PAGE = 1;

    public static final String INTENT_TYPENAME = "type";
    /**
     * Same string as INTENT_CLIENT_ID, but one is a value of the type extra and the other is an
     * extra key, so the two do not collide.
     */
    public static final String INTENT_TYPE_CLIENT_ID = "client_id";

    public static final String INTENT_TYPE_MESSAGE = "message";
    public static final String INTENT_TYPE_NOTIFICATION = "notification";
    public static final String INTENT_TYPE_NOTIFICATION_CLICK = "notification_click";
    public static final String INTENT_TYPE_TAG = "set_tag";
    public static final String INTENT_TYPE_BIND_ALIAS = "bind_alias";
    public static final String INTENT_TYPE_UNBIND_ALIAS = "unbind_alias";
    public static final String INTENT_TYPE_DELETE_TAG = "delete_tag";

    public static final String INTENT_APP_KEY_FOR_IDENTITY = "identity";
    /**
     * Holds the caller's taskId in result broadcasts, not an action name.
     */
    public static final String INTENT_USER_DIY_MESSAGE = "action";
    public static final String INTENT_CLIENT_ID = "client_id";

    /**
     * Same string as INTENT_TYPE_MESSAGE; used as the extra key for message text, alias or tag.
     */
    public static final String INTENT_MESSAGE = "message";
    public static final String INTENT_MESSAGE_ID = "message_id";

    public static final String INTENT_ACTION_RESULT = "action_result";


    public static final String INTENT_NOTIFICATION_ACTION_TYPE = "notification_action_type";
    public static final String INTENT_NOTIFICATION_ACTION_DATA = "notification_action_data";
}
