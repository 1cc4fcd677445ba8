/*
 * Contact picker screen. initView wires the list, the side bar and the buttons. initData then
 * shows a blocking dialog, reads contacts on a worker thread, and appends them to the shared list
 * on the UI thread. The adapter, the check listener, the side-bar lookup and the confirm button
 * all read that one list, so it is changed only on the UI thread. initView must run before
 * initData, because the loader's callback uses the adapter and the dialog. Confirming returns the
 * chosen names and numbers as a result string with RESULT_OK.
 */
package com.ci123.shop.mamidian.cashier.contact;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.shop.mamidian.cashier.R;
import com.gjiazhe.wavesidebar.WaveSideBar;

import java.util.ArrayList;
import java.util.List;

public class ContactChooseActivity extends AppCompatActivity {

  private RecyclerView rvContacts;
  private ProgressDialog mProgressDialog;
  private List<SimpleContact> contacts = new ArrayList<>();
  private ContactAdapter adapter;
  private WaveSideBar sideBar;
  private Button sureBtn;
  private View back;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initView();
    initData();
    // This runs right after the loader thread starts, so the list is normally still empty here.
    for (SimpleContact contact : contacts) {
      System.out.println("name = " + contact.getName());
    }
  }

  private void initView() {
    setContentView(R.layout.activity_contacts);
    back = findViewById(R.id.goback_btn);
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    rvContacts = (RecyclerView) findViewById(R.id.rv_contacts);
    rvContacts.setLayoutManager(new LinearLayoutManager(this));
    // The adapter gets this same list instance. Later loads must add to it rather than replace it.
    adapter = new ContactAdapter(contacts, R.layout.item_contact);
    adapter.setItemCheckChangeListener(new ContactAdapter.OnItemCheckChangedListener() {
      @Override
      public void onItemCheckChanged(int position, boolean isChecked) {
        SimpleContact contact = contacts.get(position);
        contact.setChosen(isChecked);
        // 只要有联系人被选中，确定按钮就高亮
        boolean haveChosen = false;
        // Once haveChosen is true it stays true, so the loop ends with whether any contact is
        // checked. White marks the button active; grey (204) marks it inactive.
        for (SimpleContact tmp : contacts) {
          if (haveChosen || tmp.isChosen()) {
            haveChosen = true;
          }
        }
        if (haveChosen) {
          sureBtn.setTextColor(Color.rgb(255, 255, 255));
        } else {
          sureBtn.setTextColor(Color.rgb(204, 204, 204));
        }
      }
    });
    rvContacts.setAdapter(adapter);
    sideBar = (WaveSideBar) findViewById(R.id.side_bar);
    sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
      @Override
      public void onSelectIndexItem(String index) {
        //实现点击右侧，滚动到对应的位置
        for (int i = 0; i < contacts.size(); i++) {
          SimpleContact model = contacts.get(i);
          // This scrolls the first contact with the tapped letter to the top. If no contact has
          // that letter, the list stays where it is.
          if (model.getIndex().equals(index)) {
            ((LinearLayoutManager) rvContacts.getLayoutManager()).scrollToPositionWithOffset(i, 0);
            return;
          }
        }
      }
    });

    sureBtn = (Button) findViewById(R.id.sure_btn);
    sureBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String result = "";
        for (SimpleContact contact : contacts) {
          if (contact.isChosen()) {
            result += "'"+contact.getName() + "':'" + contact.getPhoneNum() + "',";
          }
        }
        if (TextUtils.isEmpty(result)) {
          Toast.makeText(ContactChooseActivity.this, "请先选择联系人", Toast.LENGTH_SHORT)
              .show();
        } else {
          result = result.substring(0, result.length() - 1);
          Intent it = new Intent();
          it.putExtra("result", result);
          setResult(RESULT_OK, it);
          finish();
        }
      }
    });
  }

  private void showProgressBar() {
    // The dialog is indeterminate and cannot be cancelled. It stays up until the loader dismisses
    // it on the UI thread.
    mProgressDialog = ProgressDialog
            .show(ContactChooseActivity.this, "提示", "正在读取联系人列表", true, false);
  }

  private void initData() {

    showProgressBar();

    // If ContactUtil lacks permission it returns an empty list. The dialog is still dismissed and
    // the list stays empty.
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The list is read off the UI thread and handed to the adapter's list on the UI thread.
        final List<SimpleContact> loaded = ContactUtil.getContacts(ContactChooseActivity.this);

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The adapter keeps this list reference, so rows are appended before
            // notifyDataSetChanged redraws.
            contacts.addAll(loaded);
            mProgressDialog.dismiss();
            adapter.notifyDataSetChanged();
          }
        });
      }
    }).start();
  }
}
