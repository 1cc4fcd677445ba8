/*
 * Operations shared by CIPush and each vendor channel, which lets CIPush forward one call to every
 * channel in a single loop.
 */
package com.ci123.service.push;

import android.content.Context;

public interface IPush {

        void registerPush(Context mContext);
        void bindAlias(Context mContext,String alias,String taskId);
        void unbindAlias(Context mContext,String taskId);
        void stopPush(Context mContext);
        void resumePush(Context mContext);
        String getClientId(Context mContext);
}
