/*
 * Maps push concepts onto the tables CIDbHelper creates, through CIDb's shared manager: vendor
 * client ids, message ids that have already been seen, one alias, and per-client tags. It also
 * keeps the current client id and two connection flags in static memory, and checks manifest
 * meta-data for each vendor's keys. Most methods catch exceptions, print them, and return an empty
 * or default value. Tag rows are stored and filtered by the in-memory client id, so setClientId
 * must run before tag calls for them to find the right rows.
 */
package com.ci123.service.push.Db;

import android.content.Context;
import android.database.Cursor;

import com.ci123.service.push.Db.vo.VendorVO;
import com.ci123.service.push.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DataInteract {
    /**
     * Held only in memory; clearClientId also clears the push_client_id table.
     */
    private static String client_id;
    private static boolean haveNotSendClient = true; //clientid没有被发送给服务器
    private static boolean notClientidConnecting = true;  // 还没有clientid连接

    /**
     * Meta-data names passed to Util.getMetaString to read each vendor's keys from the manifest.
     */
    private static String CI_GETUI_APP_ID = "GETUI_APP_ID";
    private static String CI_GETUI_APP_KEY = "GETUI_APP_KEY";
    private static String CI_GETUI_APP_SECRET = "GETUI_APP_SECRET";
    private static String CI_MIPUSH_APP_ID = "MIPUSH_APP_ID";
    private static String CI_MIPUSH_APP_KEY = "MIPUSH_APP_KEY";
    private static String CI_JPUSH_APP_KEY = "JPUSH_APPKEY";


    public static boolean isNotClientidConnecting() {
        return notClientidConnecting;
    }

    public static void setNotClientidConnecting(boolean notClientidConnecting) {
        DataInteract.notClientidConnecting = notClientidConnecting;
    }


    public static boolean isHaveNotSendClient() {
        return haveNotSendClient;
    }

    public static void setHaveNotSendClient(boolean haveNotSendClient) {
        DataInteract.haveNotSendClient = haveNotSendClient;
    }

    public static String getClientId() {
        return client_id;
    }

    public static void setClientId(String clientid) {
        client_id = clientid;
    }

    public static void clearClientId() {
        client_id = null;

        try {
            CIDbManager manager = CIDb.getCIDbManager();
            manager.deleteAll("push_client_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call adds a new row, even if the same vendor name already has one.
     */
    public static void setVendorData(String vendorName, String vendorClientId) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("vendor_name", vendorName);
            jso.put("vendor_client_id", vendorClientId);
            CIDbManager db = CIDb.getCIDbManager();
            db.insert("push_client_id", jso);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Returns one VendorVO per row, or an empty list when the table is empty or any step fails.
     */
    public static List<VendorVO> getVendorData() {
        List<VendorVO> data = new ArrayList<>();
        try {

            CIDbManager db = CIDb.getCIDbManager();
            Cursor c = db.queryByCondition("push_client_id", "*", null, null, null, null, null);

            if (c != null) {
                int nameIndex = c.getColumnIndex("vendor_name");
                int clientIndex = c.getColumnIndex("vendor_client_id");

                // queryByCondition returns its cursor positioned before the first row, so it must
                // be moved to row 0 before reading.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    VendorVO vo = new VendorVO();
                    vo.name = c.getString(nameIndex);
                    vo.clientId = c.getString(clientIndex);
                    data.add(vo);

                    c.moveToNext();
                }
            }

            db.closeCursor(c);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 判断message 是否存在
     */
    public static boolean messageNotExist(String messageId) {
        boolean not_exist = true;
        try {
            CIDbManager manager = CIDb.getCIDbManager();

            Cursor c = manager.queryByCondition("push_message_info", "*", "message_id = '" + manager.sqliteEscape(messageId) + "'", null, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    // Checks the stored id against the argument again before marking the message
                    // as already seen.
                    if (c.getString(c.getColumnIndex("message_id")) != null && c.getString(c.getColumnIndex("message_id")).equals(messageId)) {
                        not_exist = false;
                    }
                    c.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return not_exist;
    }

    /**
     * 保存消息信息
     */
    public static void saveMessage(String message_id, long time) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("message_id", message_id);
            // The time goes in as text, but message_time has integer affinity, so SQLite stores it
            // as an integer and later "<" comparisons are numeric.
            jso.put("message_time", time);
            CIDbManager db = CIDb.getCIDbManager();
            db.insert("push_message_info", jso);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定时间戳之前的消息
     */
    public static void deleteByDate(long time) {

        ArrayList<Long> ids = new ArrayList<>();
        try {
            CIDbManager manager = CIDb.getCIDbManager();
            Cursor c = manager.queryByCondition("push_message_info", "*", "message_time < " + time, "message_time", "desc", null, null);

            if (c != null) {

                while (c.moveToNext()) {

                    ids.add(c.getLong(c.getColumnIndex("message_time")));
                }
                c.close();
            }

            if (ids.size() != 0) {
                for (int i = 0; i < ids.size(); i++) {
                    manager.deleteRow("push_message_info", "message_time = " + ids.get(i));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True only when both Mi Push values are non-empty.
     */
    public static boolean xiaomiHasConfig(Context c) {
        String xm_key = Util.getMetaString(c, CI_MIPUSH_APP_KEY);
        String xm_id = Util.getMetaString(c, CI_MIPUSH_APP_ID);

        return xm_key.length() > 0 && xm_id.length() > 0;
    }

    /**
     * True only when the Getui id, key and secret are all non-empty.
     */
    public static boolean getuiHasConfig(Context c) {
        String gt_id = Util.getMetaString(c, CI_GETUI_APP_ID);
        String gt_key = Util.getMetaString(c, CI_GETUI_APP_KEY);
        String gt_secret = Util.getMetaString(c, CI_GETUI_APP_SECRET);

        return gt_id.length() > 0 && gt_key.length() > 0 && gt_secret.length() > 0;
    }

    public static boolean jpushHasConfig(Context c) {
        String jpush_key = Util.getMetaString(c, CI_JPUSH_APP_KEY);

        return jpush_key.length() > 0;
    }

    /**
     * Reads only the first row, and returns "" when the table is empty or missing.
     */
    public static String getAlias() {
        CIDbManager db = CIDb.getCIDbManager();
        Cursor c = db.queryAll("push_alias");

        String alias = "";
        if (c != null) {
            if (c.moveToNext()) {
                int nameIndex = c.getColumnIndex("alias");
                alias = c.getString(nameIndex);
            }
            c.close();
        }
        return alias;
    }

    /**
     * Clears the table before inserting, so one call leaves a single alias row tied to the current
     * client id.
     */
    public static void setAlias(String alias) {

        CIDbManager db = CIDb.getCIDbManager();
        if (!db.isEmpty("push_alias")) {
            db.deleteAll("push_alias");
        }

        JSONObject jso = new JSONObject();
        try {
            jso.put("client_id", client_id);
            jso.put("alias", alias);
            db.insert("push_alias", jso);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void clearAlias() {
        CIDbManager db = CIDb.getCIDbManager();
        db.deleteAll("push_alias");
    }

    public static void clearTags() {
        CIDb.getCIDbManager().deleteAll("push_tag");
    }

    public static ArrayList<String> getTag() {
        ArrayList<String> data = new ArrayList<>();

        CIDbManager db = CIDb.getCIDbManager();
        // Only tags saved under the current in-memory client id are returned.
        Cursor c = db.queryByCondition("push_tag", "tag", "client_id='" + client_id + "'", null, null, null, null);

        // The cursor, when non-null, always has rows, so moveToFirst starts the walk at row 0.
        if (c != null && c.moveToFirst()) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                data.add(c.getString(0));
                c.moveToNext();
            }
        }
        db.closeCursor(c);

        return data;
    }

    // 添加tag
    public static void setTag(String tag) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("tag", tag);
            jso.put("client_id", client_id);

            CIDbManager db = CIDb.getCIDbManager();
            db.insert("push_tag", jso);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one row per tag without removing duplicates, so getTag can return the same tag more
     * than once.
     */
    public static void setTag(ArrayList<String> tags) {
        if (tags == null) return;

        for (int i = 0; i < tags.size(); i++) {
            JSONObject jso = new JSONObject();
            try {
                jso.put("tag", tags.get(i));
                jso.put("client_id", client_id);

                CIDbManager db = CIDb.getCIDbManager();
                db.insert("push_tag", jso);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // 删除tag
    public static void deleteTag(ArrayList<String> tags) {
        if (tags == null) return;

        for (int i = 0; i < tags.size(); i++) {
            try {
                CIDbManager db = CIDb.getCIDbManager();
                db.deleteRow("push_tag", "tag='" + db.sqliteEscape(tags.get(i)) + "' and client_id='" + client_id + "'");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    public static void deleteTag(String tag) {
        if (tag == null) return;

        CIDbManager db = CIDb.getCIDbManager();
        db.deleteRow("push_tag", "tag='" + db.sqliteEscape(tag) + "' and client_id='" + client_id + "'");
    }


}
