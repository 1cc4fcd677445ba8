/*
 * Adapts a list of printer beans to two-line rows showing name and address. A tap serializes the
 * bean with Gson into the printer preferences under the default-printer key, which JsBridge later
 * reads through PrintUtils, and closes the hosting activity.
 */
package com.ci123.shop.mamidian.cashier.printer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ci123.shop.mamidian.cashier.printer.bean.BlueToothBean;
import com.ci123.shop.mamidian.cashier.util.Common;
import com.ci123.shop.mamidian.cashier.util.PrintUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Printer rows (name and address); tapping one stores it as the default printer and closes the
 * screen.
 */
public class UsbAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<BlueToothBean> mData;

    public UsbAdapter(Context context, ArrayList<BlueToothBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused, so only new rows are inflated.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        final BlueToothBean bean = mData.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(bean.getAddress());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A later tap overwrites the earlier default.
                Common.saveSharedPreference(mContext, PrintUtils.SHARED_PREFERENCE_PRINTER_INFO, PrintUtils.SHARED_PREFERENCE_DEFAULT_PRINTER, new Gson().toJson(bean));
                ((Activity) mContext).finish();
            }
        });
        return convertView;
    }
}
