/*
 * Reads device contacts into a SimpleContact list sorted by name spelling. On API 23 and later,
 * getContacts checks READ_CONTACTS. If the permission is missing, it fires a request and returns
 * an empty list without waiting. Otherwise getContactInfo walks the contacts table and, for each
 * contact, runs a second query on the phone table. A contact with no phone row is skipped.
 * Otherwise only the first number is kept. The index and spelling set here drive the adapter
 * headers, the side-bar lookup and this sort.
 */
package com.ci123.shop.mamidian.cashier.contact;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactUtil {

  //最新Android版本需要动态获取权限
  public static List<SimpleContact> getContacts(Context context) {
    List<SimpleContact> contacts = new ArrayList<>();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      //检查是否有读取通讯录权限
      int result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
      if (result != PackageManager.PERMISSION_GRANTED) {
        // The cast requires the context to be an Activity. The request uses code 10, and its
        // answer is not awaited, so this call yields an empty list.
        ActivityCompat.requestPermissions((Activity) context,
            new String[]{Manifest.permission.READ_CONTACTS}, 10);
      } else {
        //读取通讯录
        contacts = getContactInfo(context);
      }
    } else {
      contacts = getContactInfo(context);
    }

    //通讯录排序
    Collections.sort(contacts, new Comparator<SimpleContact>() {
      @Override
      public int compare(SimpleContact lhs, SimpleContact rhs) {
        if (lhs.getNameSpell().compareTo(rhs.getNameSpell()) < 0) {
          return -1;
        }
        return lhs.getNameSpell().equals(rhs.getNameSpell()) ? 0 : 1;
      }
    });
    return contacts;
  }

  /**
   * 得到联系人的列表信息
   */
  public static List<SimpleContact> getContactInfo(Context context) {
    String phoneNum;    //电话号码
    ContentResolver contentResolver;
    // The projection order matches the column indexes read below: getLong(0) for the id and
    // getString(1) for the name.
    String[] cols = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

    contentResolver = context.getContentResolver();
    //查询
    Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, cols, null, null,
            null);

    List<SimpleContact> contacts = new ArrayList<>();
    if (cursor != null && cursor.moveToFirst()) {
      do {
        //id
        long contactId = cursor.getLong(0);
        //姓名
        String name = cursor.getString(1);

        //查询电话的cursor
        contentResolver = context.getContentResolver();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
        // One phone query runs per contact, selected by that contact's numeric id.
        Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            projection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);

        if (phoneCursor != null && phoneCursor.moveToFirst()) {
          // Only the first phone row is used, even when a contact has several numbers.
          phoneNum = phoneCursor.getString(0);
          SimpleContact contact = new SimpleContact();
          // Index and spelling both come from Cn2Spell applied to the display name.
          contact.setIndex(Cn2Spell.getPinYinFirstLetter(name));
          contact.setName(name);
          contact.setNameSpell(Cn2Spell.getPinYin(name));
          contact.setPhoneNum(phoneNum);
          contact.setChosen(false);
          contacts.add(contact);
        }
        // The phone cursor is closed on every pass, including when it had no rows.
        if (phoneCursor != null) {
          phoneCursor.close();
        }
      } while (cursor.moveToNext());
    }
    if (cursor != null) {
      cursor.close();
    }
    return contacts;
  }
}
